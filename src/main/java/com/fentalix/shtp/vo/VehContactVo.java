/*
 * A list of VehCotBean entries, one per vehicle, held as a mutable bean extending BaseVo. Each
 * entry is a flat set of String fields with getters and setters and no validation, so a vehicle's
 * plate, owner and contact values are stored exactly as they were set.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 机动车联系方式（getJdcxx）
 */
public class VehContactVo extends BaseVo {

    /**
     * Null until setReslist runs, and returned by reference, so changes made through the getter
     * change this object.
     */
    private List<VehCotBean> reslist;

    public List<VehCotBean> getReslist() {
        return reslist;
    }

    public void setReslist(List<VehCotBean> reslist) {
        this.reslist = reslist;
    }

    /**
     * 一辆车的联系方式
     */
    public static class VehCotBean {

        /**
         * Every field of the bean is a String, the ordinal included, so sorting on xh as text puts
         * "10" before "9"; parse it to sort by number.
         */
        private String xh;    // 序号
        private String hphm;    // 号牌号码
        /**
         * hpzl and hpzlms are set independently, so nothing keeps the code and its display name in
         * step; update both together.
         */
        private String hpzl;    // 号牌种类
        private String hpzlms;    // 号牌种类名称
        private String xm;    // 姓名
        /**
         * The identity and phone fields are plain strings with no format or length check, so any
         * formatting or masking for display must be done by the caller.
         */
        private String sfzh;    // 身份证号
        private String lxdh;    // 固定电话
        private String sjhm;    // 手机号码
        private String zzxxdz;    // 联系地址
        /**
         * zt and msg are free-form strings; this class gives no meaning to any particular status
         * value.
         */
        private String zt;    // 状态
        private String msg;

        public String getXh() {
            return xh;
        }

        public void setXh(String xh) {
            this.xh = xh;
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

        public String getHpzlms() {
            return hpzlms;
        }

        public void setHpzlms(String hpzlms) {
            this.hpzlms = hpzlms;
        }

        public String getXm() {
            return xm;
        }

        public void setXm(String xm) {
            this.xm = xm;
        }

        public String getSfzh() {
            return sfzh;
        }

        public void setSfzh(String sfzh) {
            this.sfzh = sfzh;
        }

        public String getLxdh() {
            return lxdh;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }

        public String getSjhm() {
            return sjhm;
        }

        public void setSjhm(String sjhm) {
            this.sjhm = sjhm;
        }

        public String getZzxxdz() {
            return zzxxdz;
        }

        public void setZzxxdz(String zzxxdz) {
            this.zzxxdz = zzxxdz;
        }

        public String getZt() {
            return zt;
        }

        public void setZt(String zt) {
            this.zt = zt;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
