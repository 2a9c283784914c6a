/*
 * Response holder with a vios list of ViosBean rows beside BaseVo's status fields. Each row
 * carries twelve string fields plus a selected flag used only by the screen: setSelected and
 * isSelected write and read it, and it starts false. Because getVios returns the stored list,
 * toggling selected on a row from that list changes the rows held here.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 我的待缴款违法（myVioNew）
 */
public class MyIllegaVo extends BaseVo {

    /**
     * Null until setVios runs; an empty list and null are different cases.
     */
    private List<ViosBean> vios;

    public List<ViosBean> getVios() {
        return vios;
    }

    public void setVios(List<ViosBean> vios) {
        this.vios = vios;
    }

    /**
     * 一条违法，selected 为界面勾选状态
     */
    public static class ViosBean {

        private String jdsbh;    // 决定书编号
        private String zt;    // 状态
        private String dsr;    // 当事人
        private String wfsj;    // 违法时间
        private String wfdz;    // 违法地址
        private String wfms;    // 违法描述
        /**
         * fkje, znj and zje are text, so totalling the selected rows means parsing each; for rows
         * with zje "200" and "50", the sum 250 comes only after conversion.
         */
        private String fkje;    // 罚款金额
        private String wfjfs;    // 违法记分
        private String znj;    // 滞纳金
        private String zje;    // 总金额
        private String yqts;    // 逾期天数
        private String clsj;    // 处理时间
        /**
         * Primitive boolean, so every row starts unselected until setSelected(true) is called.
         */
        private boolean selected;

        /**
         * wfjfs has a getter and no setter, so code using this class can read it but cannot assign
         * it through this row.
         */
        public String getWfjfs() {
            return wfjfs;
        }

        public String getJdsbh() {
            return jdsbh;
        }

        public void setJdsbh(String jdsbh) {
            this.jdsbh = jdsbh;
        }

        public String getZt() {
            return zt;
        }

        public void setZt(String zt) {
            this.zt = zt;
        }

        public String getDsr() {
            return dsr;
        }

        public void setDsr(String dsr) {
            this.dsr = dsr;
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

        public String getClsj() {
            return clsj;
        }

        public void setClsj(String clsj) {
            this.clsj = clsj;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
