/*
 * Mutable record built up through setters, holding twenty-three values: two ints, two booleans and
 * nineteen strings. Nothing is set at construction, so the ints start at 0, the booleans at false
 * and the strings at null until a setter runs. Accessors follow JavaBean naming, with is-prefixed
 * getters for the two booleans, and toString renders the fields as text.
 */
package com.fentalix.shtp.vo.vo_pst;

public class VideoUpVo_pst {
    /**
     * Reads 0 until setCjsb is called, so 0 cannot be told apart from a value that was never set.
     */
    private int
            cjsb
                    ;

    private String
            pathVideoFile, hphm, hpys
            , wfsj, wfdd
            , wfxw, wfxw_zh, bz;

    /**
     * Both default to false. The field isAgreeNotice already carries the is prefix, so its getter
     * is isAgreeNotice() and its setter drops the prefix to become setAgreeNotice.
     */
    private boolean
            isAgreeNotice, selected
            ;

    private String
            id, spUrl, spdz
                    ;

    private String
            roadlist, gps, xzqh
            ;

    /**
     * Like cjsb, this reads 0 until setSfzc runs.
     */
    private int
            sfzc
                    ;

    private String
            byzd1, xm, sjhm, sfzhm, qqsj
            ;

    public int getCjsb() {
        return cjsb;
    }

    public void setCjsb(int cjsb) {
        this.cjsb = cjsb;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpdz() {
        return spdz;
    }

    public void setSpdz(String spdz) {
        this.spdz = spdz;
    }

    public String getPathVideoFile() {
        return pathVideoFile;
    }

    /**
     * Stores the path string as given, with no check that a file exists at it.
     */
    public void setPathVideoFile(String pathVideoFile) {
        this.pathVideoFile = pathVideoFile;
    }

    public String getWfdd() {
        return wfdd;
    }

    public void setWfdd(String wfdd) {
        this.wfdd = wfdd;
    }

    public String getRoadlist() {
        return roadlist;
    }

    public void setRoadlist(String roadlist) {
        this.roadlist = roadlist;
    }

    public String getXzqh() {
        return xzqh;
    }

    public void setXzqh(String xzqh) {
        this.xzqh = xzqh;
    }

    public String getWfsj() {
        return wfsj;
    }

    public void setWfsj(String wfsj) {
        this.wfsj = wfsj;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getHpys() {
        return hpys;
    }

    public void setHpys(String hpys) {
        this.hpys = hpys;
    }

    public String getWfxw() {
        return wfxw;
    }

    public void setWfxw(String wfxw) {
        this.wfxw = wfxw;
    }

    public void setWfxw_zh(String wfxw_zh) {
        this.wfxw_zh = wfxw_zh;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public boolean isAgreeNotice() {
        return isAgreeNotice;
    }

    /**
     * The parameter is named agreeNotice, so the bare assignment reaches the field without needing
     * this.
     */
    public void setAgreeNotice(boolean agreeNotice) {
        isAgreeNotice = agreeNotice;
    }

    public String getSpUrl() {
        return spUrl;
    }

    public void setSpUrl(String spUrl) {
        this.spUrl = spUrl;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public int getSfzc() {
        return sfzc;
    }

    public void setSfzc(int sfzc) {
        this.sfzc = sfzc;
    }

    /**
     * Uses the boolean getter form, isSelected rather than getSelected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getByzd1() {
        return byzd1;
    }

    public void setByzd1(String byzd1) {
        this.byzd1 = byzd1;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getSjhm() {
        return sjhm;
    }

    public void setSjhm(String sjhm) {
        this.sjhm = sjhm;
    }

    public String getSfzhm() {
        return sfzhm;
    }

    public void setSfzhm(String sfzhm) {
        this.sfzhm = sfzhm;
    }

    public String getQqsj() {
        return qqsj;
    }

    /**
     * qqsj is also a field of LoginVo_pst, SignUoVo_pst and LightsRepairVo_pst, and each keeps it
     * as a plain string with no format checked.
     */
    public void setQqsj(String qqsj) {
        this.qqsj = qqsj;
    }

    @Override
    public String toString() {
        return "VideoUpVo_pst{" +
                "cjsb=" + cjsb +
                ", pathVideoFile='" + pathVideoFile + '\'' +
                ", hphm='" + hphm + '\'' +
                ", hpys='" + hpys + '\'' +
                ", wfsj='" + wfsj + '\'' +
                ", wfdd='" + wfdd + '\'' +
                ", wfxw='" + wfxw + '\'' +
                ", bz='" + bz + '\'' +
                ", isAgreeNotice=" + isAgreeNotice +
                ", selected=" + selected +
                ", id='" + id + '\'' +
                ", spUrl='" + spUrl + '\'' +
                ", spdz='" + spdz + '\'' +
                ", roadlist='" + roadlist + '\'' +
                ", gps='" + gps + '\'' +
                ", xzqh='" + xzqh + '\'' +
                ", sfzc=" + sfzc +
                ", byzd1='" + byzd1 + '\'' +
                ", xm='" + xm + '\'' +
                ", sjhm='" + sjhm + '\'' +
                ", sfzhm='" + sfzhm + '\'' +
                ", qqsj='" + qqsj + '\'' +
                '}';
    }
}
