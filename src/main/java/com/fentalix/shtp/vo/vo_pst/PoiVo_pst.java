/*
 * Holds the phone number, phone type, app version, a qqsj value and a PhoneInfo object, all set
 * once by the constructor and read by no getter here.
 */
package com.fentalix.shtp.vo.vo_pst;

public class PoiVo_pst {

    private String phoneNum;        // 手机号码
    private String phoneType;       // 手机类型
    private String version;         // 当前版本号
    private String qqsj;
    private PhoneInfo phoneInfo;    // 详细的手机信息

    public PoiVo_pst(String phoneNum, String phoneType, String version, String qqsj, PhoneInfo phoneInfo) {
        this.phoneNum = phoneNum;
        this.phoneType = phoneType;
        this.version = version;
        this.qqsj = qqsj;
        this.phoneInfo = phoneInfo;
    }
}
