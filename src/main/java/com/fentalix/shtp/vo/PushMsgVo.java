/*
 * A page of messages with two counters and a list of MsgInfo entries, stored as a mutable bean
 * extending BaseVo. The counters are set separately from the list, so wdnum is not computed from
 * the fkzt values and pagecount is not computed from the list length.
 */
package com.fentalix.shtp.vo;

import java.util.List;

/**
 * 推送消息（getJpushContent）
 */
public class PushMsgVo extends BaseVo {

    /**
     * Both counters are primitive ints, so a missing value reads as 0 rather than null; a caller
     * cannot tell "zero unread" from "not set".
     */
    private int wdnum;    // 未读条数
    private int pagecount;    // 总页数
    /**
     * Null until setConlist runs, so callers must check for null as well as for an empty list.
     */
    private List<MsgInfo> conlist;

    public int getWdnum() {
        return wdnum;
    }

    public void setWdnum(int wdnum) {
        this.wdnum = wdnum;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public List<MsgInfo> getConlist() {
        return conlist;
    }

    public void setConlist(List<MsgInfo> conlist) {
        this.conlist = conlist;
    }

    /**
     * 一条推送消息（getJpushDetails 也返回此结构）
     */
    public static class MsgInfo {

        /**
         * id and msgid are two separate strings with no link kept between them; set each one on
         * its own.
         */
        private String id;
        private String msgid;
        private String title;    // 标题
        private String content;    // 内容
        private String cjsj;    // 创建时间
        /**
         * Held as text, so any read-state check must compare strings; this class gives no meaning
         * to particular values.
         */
        private String fkzt;    // 已读状态
        /**
         * May be null or empty when a message carries no link; nothing here checks the format.
         */
        private String byzd1;    // 备用字段，附带链接

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMsgid() {
            return msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCjsj() {
            return cjsj;
        }

        public void setCjsj(String cjsj) {
            this.cjsj = cjsj;
        }

        public String getFkzt() {
            return fkzt;
        }

        public void setFkzt(String fkzt) {
            this.fkzt = fkzt;
        }

        public String getByzd1() {
            return byzd1;
        }

        public void setByzd1(String byzd1) {
            this.byzd1 = byzd1;
        }
    }
}
