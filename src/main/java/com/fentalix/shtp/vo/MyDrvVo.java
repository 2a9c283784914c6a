/*
 * Response holder for one licence record: five String fields and one int ljjf on top of BaseVo's
 * status fields.
 */
package com.fentalix.shtp.vo;

/**
 * 我的驾驶证（myDrvNew）
 */
public class MyDrvVo extends BaseVo {

    private String sfzmhm;    // 驾驶证号（身份证明号码）
    private String dabh;    // 档案编号
    /**
     * An int, so an unset or missing value reads as 0, which cannot be told apart from a real
     * score of zero.
     */
    private int ljjf;    // 累计记分
    private String qfrq;    // 清分日期
    /**
     * Kept as text, so date comparisons need parsing first.
     */
    private String yxqz;    // 有效期止
    private String zt;    // 证件状态

    public String getSfzmhm() {
        return sfzmhm;
    }

    public void setSfzmhm(String sfzmhm) {
        this.sfzmhm = sfzmhm;
    }

    public String getDabh() {
        return dabh;
    }

    public void setDabh(String dabh) {
        this.dabh = dabh;
    }

    public int getLjjf() {
        return ljjf;
    }

    public void setLjjf(int ljjf) {
        this.ljjf = ljjf;
    }

    public String getQfrq() {
        return qfrq;
    }

    public void setQfrq(String qfrq) {
        this.qfrq = qfrq;
    }

    public String getYxqz() {
        return yxqz;
    }

    public void setYxqz(String yxqz) {
        this.yxqz = yxqz;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }
}
