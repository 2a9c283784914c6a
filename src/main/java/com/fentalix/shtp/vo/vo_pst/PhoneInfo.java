/*
 * Device details as six String fields in a mutable bean that does not extend BaseVo. It has only a
 * no-arg constructor and setters, so every field stays null until it is set one by one.
 */
package com.fentalix.shtp.vo.vo_pst;

/**
 * 手机信息，随 getPoiAndroid 上送，以 JSON 缓存
 */
public class PhoneInfo {

    private String brand;    // 品牌
    private String model;    // 型号
    private String osVersion;    // 系统版本
    private String sdkVersion;    // SDK 版本
    /**
     * imei and imsi are stored as plain strings; either one stays null if it is never set.
     */
    private String imei;
    private String imsi;

    /**
     * The only constructor: it sets nothing, so the fields must be filled through setters.
     */
    public PhoneInfo() {
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
