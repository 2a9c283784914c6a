/*
 * Response holder carrying recognised licence fields on top of BaseVo's status fields; all eleven
 * extra fields are Strings with plain getters and setters, so no parsing or format checking
 * happens here.
 */
package com.fentalix.shtp.vo;

/**
 * 行驶证识别结果
 */
public class DrivingLicenseVo extends BaseVo {

    /**
     * Each field stays null until its setter is called, so a partly filled result leaves the rest
     * null rather than empty.
     */
    private String id;
    /**
     * Setters overwrite without checks, so an empty string and null are both possible and distinct
     * values.
     */
    private String hphm;    // 号牌号码
    private String cllx;    // 车辆类型
    private String syr;    // 所有人
    private String zs;    // 住址
    private String ppxh;    // 品牌型号
    private String syxz;    // 使用性质
    private String fdjh;    // 发动机号
    private String clsbdh;    // 车辆识别代号
    /**
     * zcrq and fzrq are kept as raw text; comparing or formatting them as dates requires parsing,
     * and the class does not fix a date pattern.
     */
    private String zcrq;    // 注册日期
    private String fzrq;    // 发证日期

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getCllx() {
        return cllx;
    }

    public void setCllx(String cllx) {
        this.cllx = cllx;
    }

    public String getSyr() {
        return syr;
    }

    public void setSyr(String syr) {
        this.syr = syr;
    }

    public String getZs() {
        return zs;
    }

    public void setZs(String zs) {
        this.zs = zs;
    }

    public String getPpxh() {
        return ppxh;
    }

    public void setPpxh(String ppxh) {
        this.ppxh = ppxh;
    }

    public String getSyxz() {
        return syxz;
    }

    public void setSyxz(String syxz) {
        this.syxz = syxz;
    }

    public String getFdjh() {
        return fdjh;
    }

    public void setFdjh(String fdjh) {
        this.fdjh = fdjh;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public String getZcrq() {
        return zcrq;
    }

    public void setZcrq(String zcrq) {
        this.zcrq = zcrq;
    }

    public String getFzrq() {
        return fzrq;
    }

    public void setFzrq(String fzrq) {
        this.fzrq = fzrq;
    }
}
