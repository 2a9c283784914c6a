/*
 * A title and an address that are fixed at construction; there are no setters, so neither value
 * can change afterwards.
 */
package com.fentalix.shtp.vo;

/**
 * 网页参数：标题与地址，以 JSON 传给网页界面
 */
public class WebVo {

    private String title;
    private String url;

    public WebVo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
