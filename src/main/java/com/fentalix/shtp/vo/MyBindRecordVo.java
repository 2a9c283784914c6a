/*
 * Response holder listing BindBean application rows beside BaseVo's status fields; the list and
 * each row field are stored and returned as references, without copying or checks.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 我的绑定记录（getBindRecord）
 */
public class MyBindRecordVo extends BaseVo {

    /**
     * Null until setList is called; callers should treat null and an empty list as separate cases.
     */
    private List<BindBean> list;

    public List<BindBean> getList() {
        return list;
    }

    public void setList(List<BindBean> list) {
        this.list = list;
    }

    /**
     * 一条绑定申请
     */
    public static class BindBean {

        private String hphm;    // 号牌号码
        private String hpzl;    // 号牌种类
        private String cjsj;    // 申请时间
        private String zt;    // 审核状态
        /**
         * shjg is free text with no tie to zt in this class, so a row can hold a reason whatever
         * its status.
         */
        private String shjg;    // 审核结果（未通过的原因）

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

        public String getCjsj() {
            return cjsj;
        }

        public void setCjsj(String cjsj) {
            this.cjsj = cjsj;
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
    }
}
