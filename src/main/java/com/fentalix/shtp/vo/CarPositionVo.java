/*
 * Holds one selectable position entry: name and address are fixed at construction, coordinates are
 * set afterwards, and callers toggle the public isSelect flag directly.
 */
package com.fentalix.shtp.vo;

/**
 * 挪车位置候选项
 */
public class CarPositionVo {

    /**
     * 1 为选中
     */
    public int isSelect = 0;
    private String name;    // 名称
    private String address;    // 地址
    /**
     * Stays 0.0 until setLatitude is called, as does longitude below, so a freshly built entry
     * reads as zero coordinates.
     */
    private double latitude;
    private double longitude;

    public CarPositionVo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
