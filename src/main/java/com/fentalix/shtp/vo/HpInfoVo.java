/*
 * Response with a code, a msg, an untyped ydsj value and a list of HpBean entries, each made of an
 * HPHM string and an HPYS string. Unlike the other response types, it does not extend BaseVo.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 获取待缴费号牌
 */

public class HpInfoVo {

    private String code;
    private String msg;
    /**
     * Declared as Object, so any value type can be stored here.
     */
    private Object ydsj;
    private List<HpBean> data;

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

    public Object getYdsj() {
        return ydsj;
    }

    public void setYdsj(Object ydsj) {
        this.ydsj = ydsj;
    }

    public List<HpBean> getData() {
        return data;
    }

    public void setData(List<HpBean> data) {
        this.data = data;
    }

    public static class HpBean {

        private String HPHM;
        private String HPYS;

        public String getHPHM() {
            return HPHM;
        }

        public void setHPHM(String HPHM) {
            this.HPHM = HPHM;
        }

        public String getHPYS() {
            return HPYS;
        }

        public void setHPYS(String HPYS) {
            this.HPYS = HPYS;
        }
    }
}
