/*
 * Carries one page of news data as a JSON string.
 */
package com.fentalix.shtp.event;

/***
 * 交管资讯数据（一页 PageAppNrglVo 的 JSON）
 */
public class NewsEvent {
    private String data;

    public NewsEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
