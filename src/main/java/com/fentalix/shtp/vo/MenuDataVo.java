/*
 * Models a menu response that does not extend BaseVo: it declares its own code, msg and ydsj, plus
 * one MapBean. MapBean groups four lists, wfl, fwl, cjl and mymenu, all of the same MenuBean
 * element type. Each MenuBean is a flat set of fields copied in and out unchanged by plain
 * accessors. No field is validated or given a default, so any of them may be null.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 更新后的菜单命令实体
 */
public class MenuDataVo {

    /**
     * code is a String here, unlike the int code in BaseStrRes, so comparisons must use string
     * equality.
     */
    private String code;
    private String msg;
    private String ydsj;
    /**
     * Stays null until set; callers must check it before reading the lists inside.
     */
    private MapBean map;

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

    public String getYdsj() {
        return ydsj;
    }

    public void setYdsj(String ydsj) {
        this.ydsj = ydsj;
    }

    public MapBean getMap() {
        return map;
    }

    public void setMap(MapBean map) {
        this.map = map;
    }

    /**
     * Static nested class, so it can be created without a MenuDataVo instance.
     */
    public static class MapBean {
        /**
         * The four lists are independent; an entry in one list is not linked to or deduplicated
         * against entries in another.
         */
        private List<MenuBean> wfl;
        private List<MenuBean> fwl;
        private List<MenuBean> cjl;
        private List<MenuBean> mymenu;

        public List<MenuBean> getWfl() {
            return wfl;
        }

        public void setWfl(List<MenuBean> wfl) {
            this.wfl = wfl;
        }

        public List<MenuBean> getFwl() {
            return fwl;
        }

        public void setFwl(List<MenuBean> fwl) {
            this.fwl = fwl;
        }

        public List<MenuBean> getCjl() {
            return cjl;
        }

        public void setCjl(List<MenuBean> cjl) {
            this.cjl = cjl;
        }

        public List<MenuBean> getMymenu() {
            return mymenu;
        }

        public void setMymenu(List<MenuBean> mymenu) {
            this.mymenu = mymenu;
        }

        /**
         * Static nested class; the same type is used for the elements of all four lists in
         * MapBean.
         */
        public static class MenuBean {

            /**
             * gndz and gntb are typed Object, so they can hold any value shape, and callers must
             * check the runtime type before casting.
             */
            private Object gndz;
            private String gnmc;
            private Object gntb;
            /**
             * sxh, gnxh and the other remaining fields are Strings held without parsing, so any
             * numeric use needs a conversion by the caller.
             */
            private String sxh;
            private String gnzl;
            private String gnid;
            private String gnlx;
            private String gnxh;
            private String gnzt;
            /**
             * sfrz is declared last but has its accessors first; the order of members has no
             * effect on behaviour.
             */
            private String sfrz;

            public String getSfrz() {
                return sfrz;
            }

            public void setSfrz(String sfrz) {
                this.sfrz = sfrz;
            }

            public String getGnzl() {
                return gnzl;
            }

            public void setGnzl(String gnzl) {
                this.gnzl = gnzl;
            }

            public Object getGndz() {
                return gndz;
            }

            public void setGndz(Object gndz) {
                this.gndz = gndz;
            }

            public String getGnlx() {
                return gnlx;
            }

            public void setGnlx(String gnlx) {
                this.gnlx = gnlx;
            }

            public Object getGntb() {
                return gntb;
            }

            public void setGntb(Object gntb) {
                this.gntb = gntb;
            }

            public String getGnxh() {
                return gnxh;
            }

            public void setGnxh(String gnxh) {
                this.gnxh = gnxh;
            }

            public String getGnzt() {
                return gnzt;
            }

            public void setGnzt(String gnzt) {
                this.gnzt = gnzt;
            }

            public String getGnid() {
                return gnid;
            }

            public void setGnid(String gnid) {
                this.gnid = gnid;
            }

            public String getGnmc() {
                return gnmc;
            }

            public void setGnmc(String gnmc) {
                this.gnmc = gnmc;
            }

            public String getSxh() {
                return sxh;
            }

            public void setSxh(String sxh) {
                this.sxh = sxh;
            }
        }
    }
}
