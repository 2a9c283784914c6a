/*
 * Adds three independent image strings to BaseVo's status fields; any of them may be null when
 * unset.
 */
package com.fentalix.shtp.vo;

/**
 * 违法图片（vehVioImg），Base64
 */
public class IllegalImgVo extends BaseVo {

    /**
     * Kept as text, so turning one into bytes needs a Base64 decode by the caller.
     */
    private String img1;
    private String img2;
    private String img3;

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }
}
