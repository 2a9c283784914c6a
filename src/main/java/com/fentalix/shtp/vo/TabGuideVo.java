/*
 * Holds one entry's display fields. Four of them are set through the only constructor, and
 * distance, gps and gzsjfw are left for setters.
 */
package com.fentalix.shtp.vo;

/**
 * 象限详情实体
 */
public class TabGuideVo {
    /**
     * distance, gps and gzsjfw remain null until their setters are called, since the constructor
     * does not touch them.
     */
    private String distance;
    private String dmsm;
    private String wdmc;
    private String lxdz;
    private String lxdh;
    private String gps;
    private String gzsjfw;

    /**
     * This is the only constructor; there is no no-argument one, so any code that builds instances
     * must supply these four values.
     */
    public TabGuideVo(String dmsm, String wdmc, String lxdz, String lxdh) {
        this.dmsm = dmsm;
        this.wdmc = wdmc;
        this.lxdz = lxdz;
        this.lxdh = lxdh;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * distance is a String stored as given; nothing here computes it from gps.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDmsm() {
        return dmsm;
    }

    public void setDmsm(String dmsm) {
        this.dmsm = dmsm;
    }

    public String getWdmc() {
        return wdmc;
    }

    public void setWdmc(String wdmc) {
        this.wdmc = wdmc;
    }

    public String getLxdz() {
        return lxdz;
    }

    public void setLxdz(String lxdz) {
        this.lxdz = lxdz;
    }

    public String getLxdh() {
        return lxdh;
    }

    public void setLxdh(String lxdh) {
        this.lxdh = lxdh;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getGzsjfw() {
        return gzsjfw;
    }

    public void setGzsjfw(String gzsjfw) {
        this.gzsjfw = gzsjfw;
    }
}
