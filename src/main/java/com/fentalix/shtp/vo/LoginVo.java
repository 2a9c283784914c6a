/*
 * Login response holder that adds token and user profile strings to BaseVo's code, msg and ydsj;
 * the forced-update case named in the class comment is read from the inherited code field.
 */
package com.fentalix.shtp.vo;

/**
 * 登录返回（login / zjLogin / alipayLogin），code 66 为强制更新
 */
public class LoginVo extends BaseVo {

    /**
     * Stored as given; this class neither checks nor clears it, so an old token stays until
     * setUserToken overwrites it.
     */
    private String userToken;
    private String yhid;    // 用户id
    private String xm;    // 姓名
    private String sjhm;    // 手机号码
    private String zjlx;    // 证件类型
    private String sfzh;    // 证件号码
    /**
     * xydj is text, so the level check in the field comment compares strings such as "3", not
     * ints.
     */
    private String xydj;    // 用户等级，3 为已实名认证
    /**
     * replaceSb is text as well, so "1" and the int 1 are not interchangeable here.
     */
    private String replaceSb;    // 1 需要短信确认更换设备

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getSjhm() {
        return sjhm;
    }

    public void setSjhm(String sjhm) {
        this.sjhm = sjhm;
    }

    public String getZjlx() {
        return zjlx;
    }

    public void setZjlx(String zjlx) {
        this.zjlx = zjlx;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getXydj() {
        return xydj;
    }

    public void setXydj(String xydj) {
        this.xydj = xydj;
    }

    public String getReplaceSb() {
        return replaceSb;
    }

    public void setReplaceSb(String replaceSb) {
        this.replaceSb = replaceSb;
    }
}
