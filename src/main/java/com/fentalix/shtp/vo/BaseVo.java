package com.fentalix.shtp.vo;

/**
 * 功能： 公共实体类，对应返回状态码和msg等消息，各接口返回实体的父类
 */
public class BaseVo {

    /**
     * Protected so Parcelable subclasses (VehicleVo) can write and read them directly.
     */
    protected int code;
    protected String msg;
    protected String ydsj;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getYdsj() {
        return ydsj;
    }

    public void setYdsj(String ydsj) {
        this.ydsj = ydsj;
    }
}
