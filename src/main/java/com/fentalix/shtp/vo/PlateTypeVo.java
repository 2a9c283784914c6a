/*
 * A list of ListCar entries, each pairing a code with its display name, held as a mutable bean
 * that extends BaseVo with no checks.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 号牌种类（getHpzlresCx / getHpzlres）
 */
public class PlateTypeVo extends BaseVo {

    /**
     * Null until setList runs; the getter hands back the stored list itself, so edits made through
     * it change this object.
     */
    private List<ListCar> list;

    public List<ListCar> getList() {
        return list;
    }

    public void setList(List<ListCar> list) {
        this.list = list;
    }

    /**
     * 号牌种类代码与名称
     */
    public static class ListCar {

        private String dm;    // 代码
        private String dmmc;    // 名称

        public String getDm() {
            return dm;
        }

        public void setDm(String dm) {
            this.dm = dm;
        }

        public String getDmmc() {
            return dmmc;
        }

        public void setDmmc(String dmmc) {
            this.dmmc = dmmc;
        }
    }
}
