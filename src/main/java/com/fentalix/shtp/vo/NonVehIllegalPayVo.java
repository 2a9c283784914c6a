/*
 * Response holder whose list carries ViosBean rows alongside BaseVo's status fields. Each row has
 * eight string fields and a selected flag that starts false; the list is stored and returned by
 * reference, so selection changes made through getList stay on these rows.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 非机动车 / 行人违法处理列表
 */
public class NonVehIllegalPayVo extends BaseVo {

    /**
     * Null until setList runs; handle null apart from an empty list.
     */
    private List<ViosBean> list;

    public List<ViosBean> getList() {
        return list;
    }

    public void setList(List<ViosBean> list) {
        this.list = list;
    }

    /**
     * 一条违法，selected 为界面勾选状态
     */
    public static class ViosBean {

        private String id;
        private String wfsj;    // 违法时间
        private String wfdz;    // 违法地址
        private String wfms;    // 违法描述
        private String wfxw;    // 违法行为
        private String jtfs;    // 交通方式
        /**
         * fkje is the only amount field here and it is text, so a total over selected rows must
         * parse each one; rows at "100" and "20" add to 120 only after conversion.
         */
        private String fkje;    // 罚款金额
        private String zt;    // 状态
        /**
         * Primitive boolean defaulting to false, so new rows start unselected.
         */
        private boolean selected;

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

        public String getJtfs() {
            return jtfs;
        }

        public void setJtfs(String jtfs) {
            this.jtfs = jtfs;
        }

        public String getFkje() {
            return fkje;
        }

        public void setFkje(String fkje) {
            this.fkje = fkje;
        }

        public String getZt() {
            return zt;
        }

        public void setZt(String zt) {
            this.zt = zt;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
