/*
 * Models a response that does not extend BaseVo: it declares its own code, msg and ydsj, plus two
 * lists, one of WfddListBean and one of HpListBean. The two lists are held side by side, and
 * nothing here pairs an entry in one with an entry in the other or keeps their sizes equal. Every
 * field is a plain holder with no validation.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 视频监控信息
 */
public class SpjbXxVo {

    private String code;
    private String msg;
    /**
     * ydsj is typed Object here, unlike the String ydsj in other responses, so callers must check
     * its runtime type before use.
     */
    private Object ydsj;
    private List<WfddListBean> wfddList;
    /**
     * Both lists stay null until set; callers must check for null before iterating.
     */
    private List<HpListBean> hpList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getYdsj() {
        return ydsj;
    }

    public void setYdsj(Object ydsj) {
        this.ydsj = ydsj;
    }

    public List<WfddListBean> getWfddList() {
        return wfddList;
    }

    public void setWfddList(List<WfddListBean> wfddList) {
        this.wfddList = wfddList;
    }

    public List<HpListBean> getHpList() {
        return hpList;
    }

    public void setHpList(List<HpListBean> hpList) {
        this.hpList = hpList;
    }

    /**
     * Static nested class with five upper-case String fields, all stored as given.
     */
    public static class WfddListBean {

        /**
         * GAODEX and GAODEY are Strings; any numeric use needs parsing by the caller, which fails
         * on null or malformed text.
         */
        private String GAODEX;
        private String GAODEY;
        private String LMKJDZ;
        private String XZQH;
        private String WFDD;

        public String getXZQH() {
            return XZQH;
        }

        public void setXZQH(String XZQH) {
            this.XZQH = XZQH;
        }

        public String getGAODEX() {
            return GAODEX;
        }

        public void setGAODEX(String GAODEX) {
            this.GAODEX = GAODEX;
        }

        public String getGAODEY() {
            return GAODEY;
        }

        public void setGAODEY(String GAODEY) {
            this.GAODEY = GAODEY;
        }

        public String getWFDD() {
            return WFDD;
        }

        public void setWFDD(String WFDD) {
            this.WFDD = WFDD;
        }

        public String getLMKJDZ() {
            return LMKJDZ;
        }

        public void setLMKJDZ(String LMKJDZ) {
            this.LMKJDZ = LMKJDZ;
        }
    }

    /**
     * Static nested class holding the pair HPHM and HPYS as Strings.
     */
    public static class HpListBean {

        private String HPHM;
        private String HPYS;

        public String getHPHM() {
            return HPHM;
        }

        public void setHPHM(String HPHM) {
            this.HPHM = HPHM;
        }

        public String getHPYS() {
            return HPYS;
        }

        public void setHPYS(String HPYS) {
            this.HPYS = HPYS;
        }
    }
}
