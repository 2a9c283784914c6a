/*
 * A flat record of fifteen String fields with plain accessors that implements Serializable.
 * Because it is Serializable, lists of it can be written through Parcel.writeList, as VehicleVo
 * does. Nothing here validates or links fields, and each defaults to null.
 */
package com.fentalix.shtp.vo;

import java.io.Serializable;

/**
 * 车辆和保险信息
 */
public class VehsBean implements Serializable {

    private String bxmc;
    private String bxsjq;
    private String bxsjz;
    private String zt;
    private String yxqz;
    /**
     * fdjh6 and engineno are separate fields; setting one does not update or check the other.
     */
    private String fdjh6;
    private String hpzlstr;
    private String engineno;
    private String policyno;
    private String clsbdh;
    private String hphm;
    /**
     * hpzl and hpzlstr are stored independently; nothing here derives one from the other.
     */
    private String hpzl;
    private String bdnum;
    /**
     * id is a String, so equality checks must use equals rather than ==.
     */
    private String id;
    private String yhgx;

    public String getEngineno() {
        return engineno;
    }

    public void setEngineno(String engineno) {
        this.engineno = engineno;
    }

    public String getPolicyno() {
        return policyno;
    }

    public void setPolicyno(String policyno) {
        this.policyno = policyno;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public String getBxmc() {
        return bxmc;
    }

    public void setBxmc(String bxmc) {
        this.bxmc = bxmc;
    }

    public String getBxsjq() {
        return bxsjq;
    }

    public void setBxsjq(String bxsjq) {
        this.bxsjq = bxsjq;
    }

    public String getBxsjz() {
        return bxsjz;
    }

    public void setBxsjz(String bxsjz) {
        this.bxsjz = bxsjz;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getYxqz() {
        return yxqz;
    }

    public void setYxqz(String yxqz) {
        this.yxqz = yxqz;
    }

    public String getFdjh6() {
        return fdjh6;
    }

    public void setFdjh6(String fdjh6) {
        this.fdjh6 = fdjh6;
    }

    public String getHpzlstr() {
        return hpzlstr;
    }

    public void setHpzlstr(String hpzlstr) {
        this.hpzlstr = hpzlstr;
    }

    public String getBdnum() {
        return bdnum;
    }

    public void setBdnum(String bdnum) {
        this.bdnum = bdnum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYhgx() {
        return yhgx;
    }

    public void setYhgx(String yhgx) {
        this.yhgx = yhgx;
    }
}
