/*
 * A user's profile as eleven String fields in a mutable bean that does not extend BaseVo. The
 * six-argument constructor fills only part of it, and the rest comes through setters. Because
 * every field is a String, level, state and time values stay text and are never parsed here.
 */
package com.fentalix.shtp.vo;

/**
 * 用户信息（getUser），登录后以 JSON 缓存
 */
public class UserInfoVo {

    private String yhid;    // 用户id
    private String xm;    // 姓名
    private String sjhm;    // 手机号码
    private String zjlx;    // 证件类型
    private String zjhm;    // 证件号码
    private String zjms;    // 证件类型名称
    /**
     * Held as a String, not a number, so a level check must compare text such as "3", not the int
     * 3.
     */
    private String xydj;    // 用户等级，3 为已实名认证
    /**
     * Also text: a state check must use string equality, because == on Strings compares
     * references.
     */
    private String shzt;    // 审核状态，0 审核中
    private String rksj;    // 注册时间
    private String dlsj;    // 登录时间
    private String rzsj;    // 认证时间

    /**
     * Leaves every field null; the instance is usable only once its setters have run.
     */
    public UserInfoVo() {
    }

    /**
     * 登录返回的基本信息
     */
    public UserInfoVo(String yhid, String xm, String sjhm, String zjlx, String zjhm, String xydj) {
        // Sets six of the eleven fields; zjms, shzt, rksj, dlsj and rzsj stay null until their
        // setters are called.
        this.yhid = yhid;
        this.xm = xm;
        this.sjhm = sjhm;
        this.zjlx = zjlx;
        this.zjhm = zjhm;
        this.xydj = xydj;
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

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public String getZjms() {
        return zjms;
    }

    public void setZjms(String zjms) {
        this.zjms = zjms;
    }

    public String getXydj() {
        return xydj;
    }

    public void setXydj(String xydj) {
        this.xydj = xydj;
    }

    public String getShzt() {
        return shzt;
    }

    public void setShzt(String shzt) {
        this.shzt = shzt;
    }

    public String getRksj() {
        return rksj;
    }

    public void setRksj(String rksj) {
        this.rksj = rksj;
    }

    public String getDlsj() {
        return dlsj;
    }

    public void setDlsj(String dlsj) {
        this.dlsj = dlsj;
    }

    public String getRzsj() {
        return rzsj;
    }

    public void setRzsj(String rzsj) {
        this.rzsj = rzsj;
    }
}
