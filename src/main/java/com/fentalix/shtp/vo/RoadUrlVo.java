/*
 * An image string and its caption held as a mutable bean extending BaseVo; the image text is
 * stored as given and is not decoded here.
 */
package com.fentalix.shtp.vo;

/**
 * 实时路况图片（roadUrl）
 */
public class RoadUrlVo extends BaseVo {

    private String img;    // Base64 图片
    private String info;    // 路段说明

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
