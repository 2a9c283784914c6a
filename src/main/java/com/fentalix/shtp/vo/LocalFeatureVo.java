/*
 * Pair of an icon resource id and a name, both fixed after construction since no setters exist,
 * and with no BaseVo status fields.
 */
package com.fentalix.shtp.vo;

/**
 * 本地功能项（我的应用中的“更多”）
 */
public class LocalFeatureVo {

    private int resId;    // 图标资源id
    private String name;    // 名称

    public LocalFeatureVo(int resId, String name) {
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
