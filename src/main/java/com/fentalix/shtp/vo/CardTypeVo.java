/*
 * Carries a list of ZjlxBean entries on top of BaseVo, each a pair of strings DMSM1 and DMZ with
 * plain accessors.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 证件类型
 */
public class CardTypeVo extends BaseVo{

    private List<ZjlxBean> zjlxList;

    public List<ZjlxBean> getZjlxList() {
        return zjlxList;
    }

    public void setZjlxList(List<ZjlxBean> zjlxList) {
        this.zjlxList = zjlxList;
    }

    /**
     * ZjlxBean is a non-static inner class, so each instance needs an enclosing CardTypeVo to
     * exist.
     */
    public class ZjlxBean {

        private String DMSM1;
        private String DMZ;

        public String getDMSM1() {
            return DMSM1;
        }

        public void setDMSM1(String DMSM1) {
            this.DMSM1 = DMSM1;
        }

        public String getDMZ() {
            return DMZ;
        }

        public void setDMZ(String DMZ) {
            this.DMZ = DMZ;
        }
    }
}
