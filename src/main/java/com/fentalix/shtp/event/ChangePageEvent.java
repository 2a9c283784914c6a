/*
 * Carries the index of the page to switch to.
 */
package com.fentalix.shtp.event;

/***
 * 切换到指定页
 */
public class ChangePageEvent {
    private int page;

    public ChangePageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
