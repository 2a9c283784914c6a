/*
 * Carries a list of videoCodeBean entries on top of BaseVo. Each entry holds the strings dmms and
 * dmz plus a public isSelect flag for selection state.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 视屏置顶信息
 */
public class VideoCodeVo extends BaseVo{

    private List<videoCodeBean> videoCodeResult;

    public List<videoCodeBean> getVideoCodeResult() {
        return videoCodeResult;
    }

    public void setVideoCodeResult(List<videoCodeBean> videoCodeResult) {
        this.videoCodeResult = videoCodeResult;
    }

    /**
     * Static nested class with a lower-case name, so it is referenced as
     * VideoCodeVo.videoCodeBean.
     */
    public static class videoCodeBean {
        /**
         * Public and mutable, so any holder can flip it directly; it starts at 0 for every new
         * instance.
         */
        public int isSelect = 0;//是否选中 0:未选中 1：选中
        private String dmms;
        private String dmz;

        public String getDmms() {
            return dmms;
        }

        public void setDmms(String dmms) {
            this.dmms = dmms;
        }

        public String getDmz() {
            return dmz;
        }

        public void setDmz(String dmz) {
            this.dmz = dmz;
        }

        /**
         * Prints only dmms and dmz; isSelect is left out, so two entries that differ only in
         * selection print the same.
         */
        @Override
        public String toString() {
            return "videoCodeBean{" +
                    "dmms='" + dmms + '\'' +
                    ", dmz='" + dmz + '\'' +
                    '}';
        }
    }

}
