/*
 * Response holding a list of DriCotBean contact records, each carrying personal and contact fields
 * plus a zt and a msg string.
 */
package com.fentalix.shtp.vo;

import android.text.TextUtils;

import java.util.List;

public class DriContactVo extends BaseVo {


    private List<DriCotBean> reslist;

    public List<DriCotBean> getReslist() {
        return reslist;
    }

    public void setReslist(List<DriCotBean> reslist) {
        this.reslist = reslist;
    }


    /**
     * Inner class rather than static, so creating one in code needs an enclosing DriContactVo
     * instance.
     */
    public class DriCotBean {
        private String xm;
        private String sfzh;
        private String dabh;
        private String lxdh;
        private String sjhm;
        private String zzxxdz;
        private String zt;
        private String msg;

        /**
         * The constructor leaves zt and msg null until their setters are called.
         */
        public DriCotBean(String xm, String sfzh, String dabh, String lxdh, String sjhm, String zzxxdz) {
            this.xm = xm;
            this.sfzh = sfzh;
            this.dabh = dabh;
            this.lxdh = lxdh;
            this.sjhm = sjhm;
            this.zzxxdz = zzxxdz;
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

        public String getDabh() {
            return dabh;
        }

        public void setDabh(String dabh) {
            this.dabh = dabh;
        }

        /**
         * The getters for lxdh, sjhm and zzxxdz return "" when the field is null or empty (for
         * example, lxdh null gives ""), so callers can show them directly. The getters for xm,
         * sfzh and dabh return the stored value as is, which may be null.
         */
        public String getLxdh() {
            return TextUtils.isEmpty(lxdh) ? "" : lxdh;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }

        public String getSjhm() {
            return TextUtils.isEmpty(sjhm) ? "" : sjhm;
        }

        public void setSjhm(String sjhm) {
            this.sjhm = sjhm;
        }

        public String getZzxxdz() {
            return TextUtils.isEmpty(zzxxdz) ? "" : zzxxdz;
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
