/*
 * Request body for a move-car report. The constructor reads the current user's xm, sjhm and sfzh
 * from the UserManager singleton and takes every other field from its arguments. Because those
 * three fields have no setters, they keep the values read at construction time.
 */
package com.fentalix.shtp.vo.vo_pst;

import com.fentalix.shtp.manager.UserManager;

public class MoveCarVo_pst {
    private String xm;// 姓名
    private String sjhm;// 手机号码
    private String sfzh;// 证件号码
    private String hphm;// 号牌号码(车牌号)
    private String hpys;// 号牌颜色
    private String dllx;// 道路类型
    private String ddms;// 地点描述
    private String gps;// （当前位置经纬度坐标）
    private String sjlx;
    private String id;// 设备id

    /**
     * The administrative division code passed in by the caller.
     */
    private String xzqh;// 行政区划

    /**
     * The backUp argument is not stored in any field.
     */
    public MoveCarVo_pst(String hphm, String hpys, String dllx, String ddms,
                         String gps, String sjlx, String id, int backUp, String xzqh) {
        // UserManager must already hold the user's data, because each of these three calls reads
        // it once at this point.
        this.xm = UserManager.getInstance().getXm();
        this.sjhm = UserManager.getInstance().getPhone();
        this.sfzh = UserManager.getInstance().getZjhm();
        this.hphm = hphm;
        this.hpys = hpys;
        this.dllx = dllx;
        this.ddms = ddms;
        this.gps = gps;
        this.sjlx = sjlx;
        this.id = id;
        this.xzqh = xzqh;
    }

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getHpys() {
        return hpys;
    }

    public void setHpys(String hpys) {
        this.hpys = hpys;
    }

    public String getDllx() {
        return dllx;
    }

    public void setDllx(String dllx) {
        this.dllx = dllx;
    }

    public String getDdms() {
        return ddms;
    }

    public void setDdms(String ddms) {
        this.ddms = ddms;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getSjlx() {
        return sjlx;
    }

    public void setSjlx(String sjlx) {
        this.sjlx = sjlx;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getXzqh() {
        return xzqh;
    }

    public void setXzqh(String xzqh) {
        this.xzqh = xzqh;
    }

    /**
     * The output lists all eleven fields, including the identity fields taken from UserManager.
     */
    @Override
    public String toString() {
        return "MoveCarVo_pst{" +
                "xm='" + xm + '\'' +
                ", sjhm='" + sjhm + '\'' +
                ", sfzh='" + sfzh + '\'' +
                ", hphm='" + hphm + '\'' +
                ", hpys='" + hpys + '\'' +
                ", dllx='" + dllx + '\'' +
                ", ddms='" + ddms + '\'' +
                ", gps='" + gps + '\'' +
                ", sjlx='" + sjlx + '\'' +
                ", id='" + id + '\'' +
                ", xzqh='" + xzqh + '\'' +
                '}';
    }
}
