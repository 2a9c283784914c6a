/*
 * Adds one sdkListUrl string to BaseVo's status fields; it is null until set.
 */
package com.fentalix.shtp.vo;

/**
 * 下单返回的支付页地址（createOrder）
 */
public class OrderUrl extends BaseVo {

    private String sdkListUrl;    // 支付页地址

    public String getSdkListUrl() {
        return sdkListUrl;
    }

    public void setSdkListUrl(String sdkListUrl) {
        this.sdkListUrl = sdkListUrl;
    }
}
