/*
 * Response holder whose hislist carries BindBean rows, each a flat set of string fields, alongside
 * BaseVo's code, msg and ydsj; the outer getter and setter pass the list reference through without
 * copying.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 车辆绑定历史（getVehHistory）
 */
public class HisBindVo extends BaseVo {

    /**
     * Null until set; an empty list and a null list are distinct states that callers may need to
     * handle separately.
     */
    private List<BindBean> hislist;

    public List<BindBean> getHislist() {
        return hislist;
    }

    public void setHislist(List<BindBean> hislist) {
        this.hislist = hislist;
    }

    /**
     * 一条绑定记录，zt：0 当前绑定，1 已解绑
     */
    public static class BindBean {

        private String xm;    // 姓名
        private String sjhm;    // 手机号码
        private String hphm;    // 号牌号码
        private String hpzl;    // 号牌种类
        private String bdsj;    // 绑定时间
        /**
         * jbsj has no value constraint here, and nothing links it to zt, so a row can carry a jbsj
         * whatever its zt says.
         */
        private String jbsj;    // 解绑时间
        /**
         * zt is text, so the 0 and 1 states named in the class comment are string values, not
         * ints.
         */
        private String zt;    // 状态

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

        public String getHphm() {
            return hphm;
        }

        public void setHphm(String hphm) {
            this.hphm = hphm;
        }

        public String getHpzl() {
            return hpzl;
        }

        public void setHpzl(String hpzl) {
            this.hpzl = hpzl;
        }

        public String getBdsj() {
            return bdsj;
        }

        public void setBdsj(String bdsj) {
            this.bdsj = bdsj;
        }

        public String getJbsj() {
            return jbsj;
        }

        public void setJbsj(String jbsj) {
            this.jbsj = jbsj;
        }

        public String getZt() {
            return zt;
        }

        public void setZt(String zt) {
            this.zt = zt;
        }
    }
}
