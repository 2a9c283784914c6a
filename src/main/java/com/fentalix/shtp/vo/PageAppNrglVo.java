/*
 * Paged response holder: resultData holds PageAppNrglBaen rows and hasNext is a flag, both beside
 * BaseVo's status fields; each row is four plain strings passed through unchanged.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 交管资讯分页（getPageAppNrgl）
 */
public class PageAppNrglVo extends BaseVo {

    private List<PageAppNrglBaen> resultData;
    /**
     * Primitive boolean, so it is false unless set, which reads as no further page when the value
     * was never filled.
     */
    private boolean hasNext;    // 是否还有下一页

    public List<PageAppNrglBaen> getResultData() {
        return resultData;
    }

    public void setResultData(List<PageAppNrglBaen> resultData) {
        this.resultData = resultData;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * 一条资讯
     */
    public static class PageAppNrglBaen {

        private String nrmc;    // 栏目名称
        private String title;    // 标题
        private String sjtitle;    // 时间
        /**
         * xxnr is stored as plain text; nothing here checks it as an address before use.
         */
        private String xxnr;    // 详细内容地址

        public String getNrmc() {
            return nrmc;
        }

        public void setNrmc(String nrmc) {
            this.nrmc = nrmc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSjtitle() {
            return sjtitle;
        }

        public void setSjtitle(String sjtitle) {
            this.sjtitle = sjtitle;
        }

        public String getXxnr() {
            return xxnr;
        }

        public void setXxnr(String xxnr) {
            this.xxnr = xxnr;
        }
    }
}
