/*
 * Response holder with a count and a resultData list of ResultDataBean rows beside BaseVo's status
 * fields; count is stored as given and is not derived from the list length.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 我的信号灯报修（queryXhdInfo）
 */
public class MyRepairVo extends BaseVo {

    /**
     * An int, so it reads 0 when unset; a count of 5 with a list of 3 rows is kept as is.
     */
    private int count;    // 报修总数
    private List<ResultDataBean> resultData;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ResultDataBean> getResultData() {
        return resultData;
    }

    public void setResultData(List<ResultDataBean> resultData) {
        this.resultData = resultData;
    }

    /**
     * 一条报修记录
     */
    public static class ResultDataBean {

        private String xhdlx;    // 信号灯类型
        private String gzxx;    // 故障现象
        private String bxsj;    // 报修时间
        private String gzdd;    // 故障地点
        private String zt;    // 修复状态：已修复、未修复

        /**
         * zt has only a getter, so code using this class can read the status text but has no
         * setter to change it.
         */
        public String getZt() {
            return zt;
        }

        public String getXhdlx() {
            return xhdlx;
        }

        public void setXhdlx(String xhdlx) {
            this.xhdlx = xhdlx;
        }

        public String getGzxx() {
            return gzxx;
        }

        public void setGzxx(String gzxx) {
            this.gzxx = gzxx;
        }

        public String getBxsj() {
            return bxsj;
        }

        public void setBxsj(String bxsj) {
            this.bxsj = bxsj;
        }

        public String getGzdd() {
            return gzdd;
        }

        public void setGzdd(String gzdd) {
            this.gzdd = gzdd;
        }
    }
}
