/*
 * Carries five query strings between screens as a Parcelable with read-only getters. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, called through CREATOR, reads
 * them back in that same order. Any change to the fields must be made to both methods in the same
 * way, or values will land in the wrong fields when the object is rebuilt.
 */
package com.fentalix.shtp.vo.vo_pst;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车辆违法查询参数，以 JSON 或 Parcelable 在界面间传递
 */
public class CarIiengsVo_pst implements Parcelable {

    private String hphm;        // 号牌号码
    private String hpzl;        // 号牌种类代码
    private String hpzlStr;     // 号牌种类名称
    private String fdjh6;       // 发动机号后六位
    private String yzm;         // 验证码或手机号码

    /**
     * Stores the five values as given with no checks; any of them may be null.
     */
    public CarIiengsVo_pst(String hphm, String hpzl, String hpzlStr, String fdjh6, String yzm) {
        this.hphm = hphm;
        this.hpzl = hpzl;
        this.hpzlStr = hpzlStr;
        this.fdjh6 = fdjh6;
        this.yzm = yzm;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CarIiengsVo_pst(Parcel in) {
        // Parcel.readString returns null for a string written as null, so null fields survive the
        // round trip.
        hphm = in.readString();
        hpzl = in.readString();
        hpzlStr = in.readString();
        fdjh6 = in.readString();
        yzm = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild the object from a Parcel; newArray
     * supports typed arrays of the class.
     */
    public static final Creator<CarIiengsVo_pst> CREATOR = new Creator<CarIiengsVo_pst>() {
        @Override
        public CarIiengsVo_pst createFromParcel(Parcel in) {
            return new CarIiengsVo_pst(in);
        }

        @Override
        public CarIiengsVo_pst[] newArray(int size) {
            return new CarIiengsVo_pst[size];
        }
    };

    public String getHphm() {
        return hphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public String getHpzlStr() {
        return hpzlStr;
    }

    public String getFdjh6() {
        return fdjh6;
    }

    public String getYzm() {
        return yzm;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads: hphm, hpzl, hpzlStr, fdjh6, yzm.
        // Reordering one side without the other swaps values between fields.
        dest.writeString(hphm);
        dest.writeString(hpzl);
        dest.writeString(hpzlStr);
        dest.writeString(fdjh6);
        dest.writeString(yzm);
    }
}
