/*
 * Holds a paged order list on top of BaseVo: count, pagecount and a list of DatasBean rows. Each
 * row keeps its fields under upper-case names with matching accessors such as getZFDDH. Values are
 * stored and returned as given, with no computation across fields.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 订单实体
 */
public class OrderVo extends BaseVo{

    /**
     * count and pagecount are set independently; nothing here derives one from the other or from
     * the size of datas.
     */
    private int count;
    private int pagecount;
    /**
     * Stays null until set, so an unset response gives null rather than an empty list.
     */
    private List<DatasBean> datas;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * Static nested class, so rows can be created without an enclosing OrderVo.
     */
    public static class DatasBean {

        private String ZFDDH;
        /**
         * ZJE and ZNJ are Strings stored without parsing or format checks.
         */
        private String ZJE;
        private String ZFZT;
        /**
         * RN is the only int field in the row, so it defaults to 0 when never set, while every
         * String field defaults to null.
         */
        private int RN;
        private String ZNJ;
        private String DDSJ;
        private String GNID;
        private String JDSBH;
        private String YHDH;

        /**
         * Accessor names keep the upper-case field names exactly, so getZFDDH maps straight onto
         * ZFDDH.
         */
        public String getZFDDH() {
            return ZFDDH;
        }

        public void setZFDDH(String ZFDDH) {
            this.ZFDDH = ZFDDH;
        }

        public String getZJE() {
            return ZJE;
        }

        public void setZJE(String ZJE) {
            this.ZJE = ZJE;
        }

        public String getZFZT() {
            return ZFZT;
        }

        public void setZFZT(String ZFZT) {
            this.ZFZT = ZFZT;
        }

        public int getRN() {
            return RN;
        }

        public void setRN(int RN) {
            this.RN = RN;
        }

        public String getZNJ() {
            return ZNJ;
        }

        public void setZNJ(String ZNJ) {
            this.ZNJ = ZNJ;
        }

        public String getDDSJ() {
            return DDSJ;
        }

        public void setDDSJ(String DDSJ) {
            this.DDSJ = DDSJ;
        }

        public String getGNID() {
            return GNID;
        }

        public void setGNID(String GNID) {
            this.GNID = GNID;
        }

        public String getJDSBH() {
            return JDSBH;
        }

        public void setJDSBH(String JDSBH) {
            this.JDSBH = JDSBH;
        }

        public String getYHDH() {
            return YHDH;
        }

        public void setYHDH(String YHDH) {
            this.YHDH = YHDH;
        }
    }
}
