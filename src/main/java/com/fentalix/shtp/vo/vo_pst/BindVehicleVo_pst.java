/*
 * Carries the fields of a vehicle-binding request: owner phone, plate number and plate type,
 * engine number, login user name, ID number, name, and optionally a phone verification code and a
 * user relationship. No setters exist, so values are fixed by whichever constructor is used.
 * Getters cover only the phone, plate number, plate type, engine number and code.
 */
package com.fentalix.shtp.vo.vo_pst;

/*****
 *
 * 绑定车辆
 *
 * *****/
public class BindVehicleVo_pst {
    /**
     * 用户手机号码
     */
    private String czsjhm;
    /**
     * 号牌号码
     */
    private String hphm;
    /**
     * 号牌种类
     */
    private String hpzl;
    /**
     * 发动机号码
     */
    private String fdjh;
    /**
     * 登录用户名
     */
    private String username;
    /**
     * 身份证号
     */
    private String sfzh;
    /**
     * 姓名
     */
    private String xm;
    /**
     * 手机验证码
     */
    private String yzm;
    /**
     * 用户关系
     */
    private String yhgx;

    /**
     * This seven-argument form leaves yzm and yhgx null.
     */
    public BindVehicleVo_pst(String czsjhm, String hphm, String hpzl, String fdjh, String username, String sfzh, String xm) {
        this.czsjhm = czsjhm;
        this.hphm = hphm;
        this.hpzl = hpzl;
        this.fdjh = fdjh;
        this.username = username;
        this.sfzh = sfzh;
        this.xm = xm;
    }

    /**
     * This nine-argument form also fills the verification code and the relationship.
     */
    public BindVehicleVo_pst(String czsjhm, String hphm, String hpzl, String fdjh, String username, String sfzh, String xm, String yzm, String yhgx) {
        this.czsjhm = czsjhm;
        this.hphm = hphm;
        this.hpzl = hpzl;
        this.fdjh = fdjh;
        this.username = username;
        this.sfzh = sfzh;
        this.xm = xm;
        this.yzm = yzm;
        this.yhgx = yhgx;
    }

    public String getCzsjhm() {
        return czsjhm;
    }

    public String getHphm() {
        return hphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public String getFdjh() {
        return fdjh;
    }

    public String getYzm() {
        return yzm;
    }

    /**
     * Lists all nine fields, and null ones appear as the text null in quotes. For example, after
     * the seven-argument constructor the output contains yzm='null', yhgx='null'.
     */
    @Override
    public String toString() {
        return "BindVehicleVo_pst{" +
                "czsjhm='" + czsjhm + '\'' +
                ", hphm='" + hphm + '\'' +
                ", hpzl='" + hpzl + '\'' +
                ", fdjh='" + fdjh + '\'' +
                ", username='" + username + '\'' +
                ", sfzh='" + sfzh + '\'' +
                ", xm='" + xm + '\'' +
                ", yzm='" + yzm + '\'' +
                ", yhgx='" + yhgx + '\'' +
                '}';
    }
}
