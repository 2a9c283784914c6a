/*
 * Paged response holder: pagecount and a videoResult list of VideoResultBean rows sit on BaseVo's
 * status fields. Each row is a flat record of fifteen string fields and one int sfzc, all with
 * getters and setters and none cross-checked. The list reference is stored and returned without
 * copying, so a caller editing a row from getVideoResult changes the rows held here.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 我的视频举报（queryVideo）
 */
public class MyVideoReportVo extends BaseVo {

    /**
     * An int, so an unset pagecount reads as 0; nothing here relates it to the list size.
     */
    private int pagecount;    // 总页数
    /**
     * Null until setVideoResult runs.
     */
    private List<VideoResultBean> videoResult;

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public List<VideoResultBean> getVideoResult() {
        return videoResult;
    }

    public void setVideoResult(List<VideoResultBean> videoResult) {
        this.videoResult = videoResult;
    }

    /**
     * 一条视频举报
     */
    public static class VideoResultBean {

        private String id;
        private String hphm;    // 号牌号码
        private String hpys;    // 号牌颜色
        private String wfsj;    // 违法时间
        private String wfdd;    // 违法地点
        private String wfxw;    // 违法行为
        private String bz;    // 备注
        /**
         * spdz and spurl are independent strings; nothing here derives one from the other or
         * checks either as a valid address.
         */
        private String spdz;    // 视频地址
        private String spurl;    // 视频播放地址
        private String zt;    // 状态
        private String shjg;    // 审核结果
        /**
         * shjg and shsj are set independently of zt; the class does not require them to be present
         * for any status.
         */
        private String shsj;    // 审核时间
        private String jbsj;    // 举报时间
        /**
         * An int defaulting to 0, so a row whose value was never set reads as the non-1 case.
         */
        private int sfzc;    // 是否暂存，1 暂存
        /**
         * gps is kept as a single string, so any coordinates inside it must be split and parsed by
         * the caller.
         */
        private String gps;
        /**
         * roadlist is one string rather than a list, despite its name, so callers parse it
         * themselves.
         */
        private String roadlist;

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

        public String getHpys() {
            return hpys;
        }

        public void setHpys(String hpys) {
            this.hpys = hpys;
        }

        public String getWfsj() {
            return wfsj;
        }

        public void setWfsj(String wfsj) {
            this.wfsj = wfsj;
        }

        public String getWfdd() {
            return wfdd;
        }

        public void setWfdd(String wfdd) {
            this.wfdd = wfdd;
        }

        public String getWfxw() {
            return wfxw;
        }

        public void setWfxw(String wfxw) {
            this.wfxw = wfxw;
        }

        public String getBz() {
            return bz;
        }

        public void setBz(String bz) {
            this.bz = bz;
        }

        public String getSpdz() {
            return spdz;
        }

        public void setSpdz(String spdz) {
            this.spdz = spdz;
        }

        public String getSpurl() {
            return spurl;
        }

        public void setSpurl(String spurl) {
            this.spurl = spurl;
        }

        public String getZt() {
            return zt;
        }

        public void setZt(String zt) {
            this.zt = zt;
        }

        public String getShjg() {
            return shjg;
        }

        public void setShjg(String shjg) {
            this.shjg = shjg;
        }

        public String getShsj() {
            return shsj;
        }

        public void setShsj(String shsj) {
            this.shsj = shsj;
        }

        public String getJbsj() {
            return jbsj;
        }

        public void setJbsj(String jbsj) {
            this.jbsj = jbsj;
        }

        public int getSfzc() {
            return sfzc;
        }

        public void setSfzc(int sfzc) {
            this.sfzc = sfzc;
        }

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getRoadlist() {
            return roadlist;
        }

        public void setRoadlist(String roadlist) {
            this.roadlist = roadlist;
        }
    }
}
