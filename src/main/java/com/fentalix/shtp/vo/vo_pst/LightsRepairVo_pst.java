/*
 * Collects string values through setters and exposes them as text through toString. The class has
 * no getters or constructor of its own, so an instance starts with every field null and is filled
 * one setter at a time.
 */
package com.fentalix.shtp.vo.vo_pst;

public class LightsRepairVo_pst {
    private String
            gzdd, xhdlx, gzxx, xhdcx
            , bxrxm, bxrsj, qqsj
            ;

    /**
     * First image group; imgName2, imgEndName2 and img2 below form a second group named the same
     * way with a 2 suffix.
     */
    private String
            imgName, imgEndName, img
            ;

    private String
            imgName2, imgEndName2, img2
            ;

    private String
            roadlist
            ;

    /**
     * Setters return void, so calls cannot be chained.
     */
    public void setGzdd(String gzdd) {
        this.gzdd = gzdd;
    }

    public void setXhdlx(String xhdlx) {
        this.xhdlx = xhdlx;
    }

    public void setGzxx(String gzxx) {
        this.gzxx = gzxx;
    }

    public void setXhdcx(String xhdcx) {
        this.xhdcx = xhdcx;
    }

    public void setBxrxm(String bxrxm) {
        this.bxrxm = bxrxm;
    }

    public void setBxrsj(String bxrsj) {
        this.bxrsj = bxrsj;
    }

    public void setQqsj(String qqsj) {
        this.qqsj = qqsj;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgEndName(String imgEndName) {
        this.imgEndName = imgEndName;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImgName2(String imgName2) {
        this.imgName2 = imgName2;
    }

    public void setImgEndName2(String imgEndName2) {
        this.imgEndName2 = imgEndName2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public void setRoadlist(String roadlist) {
        this.roadlist = roadlist;
    }

    @Override
    public String toString() {
        return "LightsRepairVo_pst{" +
                "gzdd='" + gzdd + '\'' +
                ", xhdlx='" + xhdlx + '\'' +
                ", gzxx='" + gzxx + '\'' +
                ", xhdcx='" + xhdcx + '\'' +
                ", bxrxm='" + bxrxm + '\'' +
                ", bxrsj='" + bxrsj + '\'' +
                ", qqsj='" + qqsj + '\'' +
                ", imgName='" + imgName + '\'' +
                ", imgEndName='" + imgEndName + '\'' +
                ", img='" + img + '\'' +
                ", imgName2='" + imgName2 + '\'' +
                ", imgEndName2='" + imgEndName2 + '\'' +
                ", img2='" + img2 + '\'' +
                ", roadlist='" + roadlist + '\'' +
                '}';
    }
}
