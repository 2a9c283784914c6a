/*
 * Models a response with its own code, msg and ydsj and a nested DataBean. It does not extend
 * BaseVo, and unlike BaseStrRes its data is a typed object rather than a JSON string. DataBean is
 * a flat set of ten String fields with plain accessors, and no field is validated, parsed or
 * defaulted.
 */
package com.fentalix.shtp.vo;

/**
 * 驾驶证信息
 */
public class VehicleDriverVo {

    /**
     * code is a String here, so success checks must compare strings rather than ints.
     */
    private String code;
    private String msg;
    private String ydsj;
    /**
     * Stays null until set; callers must null-check before reading any DataBean field.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be built on its own without a VehicleDriverVo.
     */
    public static class DataBean {

        /**
         * All ten fields are Strings stored without parsing or format checks, and each defaults to
         * null when absent.
         */
        private String vehwjkwf;
        private String xyqfrq;
        /**
         * ljjf is a String, so any arithmetic on it needs conversion by the caller, which fails on
         * null or non-numeric text.
         */
        private String ljjf;
        private String xrfjwjk;
        private String vehwclwf;
        private String syyxqz;
        private String jszyxqz;
        private String bacl;
        private String drvwjkwf;
        /**
         * djrq, xyqfrq, syyxqz and jszyxqz are kept as raw text, so any comparison between them is
         * textual unless the caller parses them first.
         */
        private String djrq;

        public String getVehwjkwf() {
            return vehwjkwf;
        }

        public void setVehwjkwf(String vehwjkwf) {
            this.vehwjkwf = vehwjkwf;
        }

        public String getXyqfrq() {
            return xyqfrq;
        }

        public void setXyqfrq(String xyqfrq) {
            this.xyqfrq = xyqfrq;
        }

        public String getLjjf() {
            return ljjf;
        }

        public void setLjjf(String ljjf) {
            this.ljjf = ljjf;
        }

        public String getVehwclwf() {
            return vehwclwf;
        }

        public void setVehwclwf(String vehwclwf) {
            this.vehwclwf = vehwclwf;
        }

        public String getSyyxqz() {
            return syyxqz;
        }

        public void setSyyxqz(String syyxqz) {
            this.syyxqz = syyxqz;
        }

        public String getJszyxqz() {
            return jszyxqz;
        }

        public void setJszyxqz(String jszyxqz) {
            this.jszyxqz = jszyxqz;
        }

        public String getBacl() {
            return bacl;
        }

        public void setBacl(String bacl) {
            this.bacl = bacl;
        }

        public String getDrvwjkwf() {
            return drvwjkwf;
        }

        public void setDrvwjkwf(String drvwjkwf) {
            this.drvwjkwf = drvwjkwf;
        }

        public String getDjrq() {
            return djrq;
        }

        public void setDjrq(String djrq) {
            this.djrq = djrq;
        }

        /**
         * xrfjwjk is declared fourth but has its accessors last; member order has no effect on
         * behaviour.
         */
        public String getXrfjwjk() {
            return xrfjwjk;
        }

        public void setXrfjwjk(String xrfjwjk) {
            this.xrfjwjk = xrfjwjk;
        }
    }
}
