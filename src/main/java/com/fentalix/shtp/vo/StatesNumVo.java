/*
 * Holds one response's counts and totals as flat fields with plain accessors. It does not extend
 * BaseVo, so code, msg and ydsj are declared here. The ratio in the class comment is only
 * described; nothing in this class computes it.
 */
package com.fentalix.shtp.vo;

/**
 * 采集点采集到的数量、合成图数量
 *  cnb   采集金额
 * cnAll  采集总数量不含伪采
 * cnShz  审核中数量
 * cnYcn  合成数量
 * cnWcn  未采到数量
 * cnl    采集率 (合成数量 / 采集总数量 用%显示)
 */
public class StatesNumVo {

    private String code;
    private String msg;
    private String ydsj;
    private String cnb;
    private String cnAll;
    private String cnShz;
    /**
     * cnYcn and cnWcn are ints and default to 0, while cnAll and cnShz are Strings and default to
     * null, so mixing them needs a conversion.
     */
    private int cnYcn;
    private int cnWcn;
    /**
     * cnl is returned exactly as set; e.g. changing cnYcn from 30 to 40 leaves cnl unchanged,
     * because it is not derived from cnYcn and cnAll here.
     */
    private String cnl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getYdsj() {
        return ydsj;
    }

    public void setYdsj(String ydsj) {
        this.ydsj = ydsj;
    }

    public String getCnb() {
        return cnb;
    }

    public void setCnb(String cnb) {
        this.cnb = cnb;
    }

    public String getCnAll() {
        return cnAll;
    }

    public void setCnAll(String cnAll) {
        this.cnAll = cnAll;
    }

    public String getCnShz() {
        return cnShz;
    }

    public void setCnShz(String cnShz) {
        this.cnShz = cnShz;
    }

    public int getCnYcn() {
        return cnYcn;
    }

    public void setCnYcn(int cnYcn) {
        this.cnYcn = cnYcn;
    }

    public int getCnWcn() {
        return cnWcn;
    }

    public void setCnWcn(int cnWcn) {
        this.cnWcn = cnWcn;
    }

    public String getCnl() {
        return cnl;
    }

    public void setCnl(String cnl) {
        this.cnl = cnl;
    }
}
