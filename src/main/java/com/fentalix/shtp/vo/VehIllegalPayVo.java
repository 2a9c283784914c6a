/*
 * A list of ViosBean items plus summary values, held as a mutable bean extending BaseVo. The
 * summary fields are stored on their own and are never computed from the list: count need not
 * equal vios.size(), and fkje need not equal the sum of the items' amounts. Each item also carries
 * a selected flag that only the caller changes.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 机动车违法处理（drvSur / 违法处理列表）
 */
public class VehIllegalPayVo extends BaseVo {

    /**
     * The three ints default to 0 when never set, so a 0 can mean either a real zero or a missing
     * value.
     */
    private int count;    // 违法条数
    private int clrz;    // 1 需要再认证
    /**
     * The total is an int, while each item's amount is a String, so comparing the two needs
     * parsing; for example, items "50" and "200" give 250.
     */
    private int fkje;    // 罚款总额
    /**
     * bs and wfjf are kept as text and are never interpreted by this class.
     */
    private String bs;    // 标识
    private String wfjf;    // 已记分
    /**
     * Null until setVios runs; check for null before iterating.
     */
    private List<ViosBean> vios;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getClrz() {
        return clrz;
    }

    public void setClrz(int clrz) {
        this.clrz = clrz;
    }

    public int getFkje() {
        return fkje;
    }

    public void setFkje(int fkje) {
        this.fkje = fkje;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getWfjf() {
        return wfjf;
    }

    public void setWfjf(String wfjf) {
        this.wfjf = wfjf;
    }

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

        private String xh;    // 序号
        private String wfsj;    // 违法时间
        private String wfdz;    // 违法地址
        private String wfms;    // 违法描述
        private String fxjgmc;    // 发现机关
        private String wfjfs;    // 记分
        /**
         * A String here, unlike the int total of the enclosing class; call Integer.parseInt only
         * after checking for null or non-numeric text.
         */
        private String fkje;    // 罚款金额
        private String zt;    // 状态
        /**
         * Defaults to false for each new item and is never copied from another item, so every item
         * starts unselected.
         */
        private boolean selected;

        public String getXh() {
            return xh;
        }

        public void setXh(String xh) {
            this.xh = xh;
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

        public String getFxjgmc() {
            return fxjgmc;
        }

        public void setFxjgmc(String fxjgmc) {
            this.fxjgmc = fxjgmc;
        }

        public String getWfjfs() {
            return wfjfs;
        }

        public void setWfjfs(String wfjfs) {
            this.wfjfs = wfjfs;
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
