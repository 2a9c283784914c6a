/*
 * Response holder that adds one decision record's fields to the BaseVo status fields; every value,
 * including amounts and day counts, is stored as a String and passed through unchanged by the
 * accessors.
 */
package com.fentalix.shtp.vo;

/**
 * 决定书缴款信息（jdsbhVioJk），zt：1 已有订单，2 不可缴款
 */
public class DecideVo extends BaseVo {

    /**
     * Held as text rather than a number, so a check against the 1 or 2 codes in the class comment
     * is a string comparison, and it is null when unset.
     */
    private String zt;
    private String jdsbh;    // 决定书编号
    private String dsr;    // 当事人
    private String wfsj;    // 违法时间
    private String wfdz;    // 违法地址
    private String wfms;    // 违法描述
    /**
     * fkje, znj and zje are strings, so any sum or check against the total needs parsing first;
     * nothing here ties zje to the other two.
     */
    private String fkje;    // 罚款金额
    private String wfjfs;    // 违法记分
    private String znj;    // 滞纳金
    private String zje;    // 总金额
    private String yqts;    // 逾期天数
    private String clsj;    // 处理时间
    private String from;    // 来源（本地记录）

    /**
     * Only a getter exists for wfjfs, so code using this class can read it but has no setter to
     * assign it.
     */
    public String getWfjfs() {
        return wfjfs;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getJdsbh() {
        return jdsbh;
    }

    public void setJdsbh(String jdsbh) {
        this.jdsbh = jdsbh;
    }

    public String getDsr() {
        return dsr;
    }

    public void setDsr(String dsr) {
        this.dsr = dsr;
    }

    public String getWfsj() {
        return wfsj;
    }

    public void setWfsj(String wfsj) {
        this.wfsj = wfsj;
    }

    public String getWfdz() {
        return wfdz;
    }

    public void setWfdz(String wfdz) {
        this.wfdz = wfdz;
    }

    public String getWfms() {
        return wfms;
    }

    public void setWfms(String wfms) {
        this.wfms = wfms;
    }

    public String getFkje() {
        return fkje;
    }

    public void setFkje(String fkje) {
        this.fkje = fkje;
    }

    public String getZnj() {
        return znj;
    }

    public void setZnj(String znj) {
        this.znj = znj;
    }

    public String getZje() {
        return zje;
    }

    public void setZje(String zje) {
        this.zje = zje;
    }

    public String getYqts() {
        return yqts;
    }

    public void setYqts(String yqts) {
        this.yqts = yqts;
    }

    public String getClsj() {
        return clsj;
    }

    public void setClsj(String clsj) {
        this.clsj = clsj;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
