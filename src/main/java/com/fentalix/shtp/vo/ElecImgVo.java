/*
 * Adds a single imageURL string to BaseVo's status fields; it stays null until setImageURL is
 * called.
 */
package com.fentalix.shtp.vo;

/**
 * 电子保单图片（queryPolicyInfos / queryPolicyInfosAllin）
 */
public class ElecImgVo extends BaseVo {

    private String imageURL;    // 保单图片地址

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
