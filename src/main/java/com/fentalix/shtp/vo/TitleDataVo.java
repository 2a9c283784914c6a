/*
 * Holds a single title that is set once in the constructor; with no setter, the title cannot be
 * changed afterwards.
 */
package com.fentalix.shtp.vo;

/**
 * 应用编辑列表中的分类标题
 */
public class TitleDataVo {

    private String title;    // 标题

    public TitleDataVo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
