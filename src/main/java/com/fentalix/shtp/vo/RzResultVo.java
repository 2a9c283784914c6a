/*
 * Adds one string field, zt, to BaseVo.
 */
package com.fentalix.shtp.vo;

/**
 * 认证操作
 */
public class RzResultVo extends BaseVo {

    private String zt;

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }
}
