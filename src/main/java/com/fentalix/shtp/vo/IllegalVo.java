/*
 * Paged response holder: count and pagecount sit beside a vios list of ViosBean rows, all on top
 * of BaseVo's status fields. The class only stores what it is given; it never derives pagecount
 * from count or checks that the length of vios fits either number. Each ViosBean is a flat record
 * of fourteen string fields with matching getters and setters.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 违法记录分页（vehVio / drvVio / xrfjVio）
 */
public class IllegalVo extends BaseVo {

    /**
     * Primitive ints default to 0, so an unset count or pagecount reads as zero rather than null;
     * with count 23 and pagecount 3, both values are simply held as set.
     */
    private int count;    // 总数
    private int pagecount;    // 总页数
    /**
     * Null until setVios runs; the getter returns the stored list itself, so edits made through it
     * change this object.
     */
    private List<ViosBean> vios;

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

    public List<ViosBean> getVios() {
        return vios;
    }

    public void setVios(List<ViosBean> vios) {
        this.vios = vios;
    }

    /**
     * 一条违法记录
     */
    public static class ViosBean {

        private String xh;    // 序号
        private String id;
        private String wfsj;    // 违法时间
        private String wfdz;    // 违法地址
        private String wfms;    // 违法描述
        private String wfxw;    // 违法行为
        /**
         * clbj and jkbj are strings, so any flag check compares text rather than booleans.
         */
        private String clbj;    // 处理标记
        private String jkbj;    // 缴款标记
        private String jdsbh;    // 决定书编号
        private String clsj;    // 处理时间
        /**
         * Amount fields are text; summing fkje and znj to compare with zje needs parsing, and
         * nothing here keeps the three consistent.
         */
        private String fkje;    // 罚款金额
        private String znj;    // 滞纳金
        private String zje;    // 总金额
        /**
         * yqts is also text, so day arithmetic needs a parse first.
         */
        private String yqts;    // 逾期天数

        public String getXh() {
            return xh;
        }

        public void setXh(String xh) {
            this.xh = xh;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getWfsj() {
            return wfsj;
        }

        public void setWfsj(String wfsj) {
            this.wfsj = wfsj;
        }

        public String getWfdz() {
            return wfdz;
        }

        public void setWfdz(String wfdz) {
            this.wfdz = wfdz;
        }

        public String getWfms() {
            return wfms;
        }

        public void setWfms(String wfms) {
            this.wfms = wfms;
        }

        public String getWfxw() {
            return wfxw;
        }

        public void setWfxw(String wfxw) {
            this.wfxw = wfxw;
        }

        public String getClbj() {
            return clbj;
        }

        public void setClbj(String clbj) {
            this.clbj = clbj;
        }

        public String getJkbj() {
            return jkbj;
        }

        public void setJkbj(String jkbj) {
            this.jkbj = jkbj;
        }

        public String getJdsbh() {
            return jdsbh;
        }

        public void setJdsbh(String jdsbh) {
            this.jdsbh = jdsbh;
        }

        public String getClsj() {
            return clsj;
        }

        public void setClsj(String clsj) {
            this.clsj = clsj;
        }

        public String getFkje() {
            return fkje;
        }

        public void setFkje(String fkje) {
            this.fkje = fkje;
        }

        public String getZnj() {
            return znj;
        }

        public void setZnj(String znj) {
            this.znj = znj;
        }

        public String getZje() {
            return zje;
        }

        public void setZje(String zje) {
            this.zje = zje;
        }

        public String getYqts() {
            return yqts;
        }

        public void setYqts(String yqts) {
            this.yqts = yqts;
        }
    }
}
