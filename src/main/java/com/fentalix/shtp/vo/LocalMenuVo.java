/*
 * Same shape as a feature entry: resId and name are fixed at construction, with getters only and
 * no BaseVo status.
 */
package com.fentalix.shtp.vo;

/**
 * 本地菜单项（长辈模式首页的“更多”）
 */
public class LocalMenuVo {

    private int resId;    // 图标资源id
    private String name;    // 名称

    public LocalMenuVo(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
