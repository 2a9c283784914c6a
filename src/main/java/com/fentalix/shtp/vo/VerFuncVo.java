/*
 * A list of VerBean entries, each holding a title, a time string and a body text, in a mutable
 * bean extending BaseVo.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 版本功能介绍（selectVerRenew）
 */
public class VerFuncVo extends BaseVo {

    /**
     * Null until setVersionList runs; the list is returned by reference, not copied.
     */
    private List<VerBean> versionList;

    public List<VerBean> getVersionList() {
        return versionList;
    }

    public void setVersionList(List<VerBean> versionList) {
        this.versionList = versionList;
    }

    /**
     * 一个版本的说明
     */
    public static class VerBean {

        private String title;    // 标题
        /**
         * Kept as text, so sorting entries by time compares strings and not parsed dates.
         */
        private String gxsj;    // 更新时间
        private String text;    // 内容

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGxsj() {
            return gxsj;
        }

        public void setGxsj(String gxsj) {
            this.gxsj = gxsj;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
