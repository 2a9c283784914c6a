/*
 * Holds a response's int code, msg, ydsj and a raw data string, and pulls two values out of that
 * string on demand by parsing it as JSON. getBlack and getBlackCause each reparse data on every
 * call and fall back to a default instead of throwing.
 */
package com.fentalix.shtp.vo;

import org.json.JSONObject;

/**
 * 功能： 公共实体类，对应返回状态码和msg等消息
 */

public class BaseStrRes {
    protected int code;
    protected String msg;
    protected String ydsj;
    /**
     * Kept as unparsed JSON text; the two lookups below read from it.
     */
    protected String data;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    /**
     * Any exception from parsing data or from a missing "isBlack" key is caught and printed, so
     * the caller gets "-1".
     */
    public String getBlack() {
        String isBlack = "-1";
        try {
            JSONObject jsobj = new JSONObject(data);
            isBlack = jsobj.getString("isBlack");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBlack;
    }

    /**
     * Same pattern as getBlack: on unparsable data or no "yy" key the stack trace is printed and
     * "" is returned.
     */
    public String getBlackCause() {
        String cause = "";
        try {
            JSONObject jsobj = new JSONObject(data);
            cause = jsobj.getString("yy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cause;
    }
}
