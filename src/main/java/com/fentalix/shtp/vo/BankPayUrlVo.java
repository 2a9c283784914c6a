/*
 * Adds one requrl string to the fields inherited from BaseVo.
 */
package com.fentalix.shtp.vo;

/**
 * 获取银联返回地址
 */
public class BankPayUrlVo extends BaseVo {

    private String requrl;

    public String getRequrl() {
        return requrl;
    }

    public void setRequrl(String requrl) {
        this.requrl = requrl;
    }
}
