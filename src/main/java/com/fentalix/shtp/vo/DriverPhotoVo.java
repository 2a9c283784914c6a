/*
 * Holds four string fields, sfzmhm, gxsj, dabh and zp, on top of BaseVo, with plain getters and
 * setters.
 */
package com.fentalix.shtp.vo;

/**
 * 驾驶证证件照片（二寸）
 */
public class DriverPhotoVo extends BaseVo {

    private String sfzmhm;
    private String gxsj;
    private String dabh;
    /**
     * zp is held as given; nothing here decodes, checks or limits its length.
     */
    private String zp;

    public String getSfzmhm() {
        return sfzmhm;
    }

    public void setSfzmhm(String sfzmhm) {
        this.sfzmhm = sfzmhm;
    }

    public String getGxsj() {
        return gxsj;
    }

    public void setGxsj(String gxsj) {
        this.gxsj = gxsj;
    }

    public String getDabh() {
        return dabh;
    }

    public void setDabh(String dabh) {
        this.dabh = dabh;
    }

    public String getZp() {
        return zp;
    }

    public void setZp(String zp) {
        this.zp = zp;
    }


}
