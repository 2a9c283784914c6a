/*
 * Holds up to three photo strings and makes them Parcelable so they can be passed between Android
 * components. writeToParcel writes zp1, zp2 and zp3 in order, and the Parcel constructor reads
 * them back in the same order. Only these three strings travel through the parcel.
 */
package com.fentalix.shtp.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 违法照片VO
 */
public class NonVehIllegalImgVo extends BaseVo implements Parcelable {
    /**
     * 照片1
     */
    private String zp1;
    /**
     * 照片2
     */
    private String zp2;
    /**
     * 照片3
     */
    private String zp3;

    public String getZp1() {
        return zp1;
    }

    public void setZp1(String zp1) {
        this.zp1 = zp1;
    }

    public String getZp2() {
        return zp2;
    }

    public void setZp2(String zp2) {
        this.zp2 = zp2;
    }

    public String getZp3() {
        return zp3;
    }

    public void setZp3(String zp3) {
        this.zp3 = zp3;
    }


    /**
     * The read order must match writeToParcel. Swapping two reads would silently swap the photos.
     */
    protected NonVehIllegalImgVo(Parcel in) {
        zp1 = in.readString();
        zp2 = in.readString();
        zp3 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zp1);
        dest.writeString(zp2);
        dest.writeString(zp3);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild instances. newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<NonVehIllegalImgVo> CREATOR = new Creator<NonVehIllegalImgVo>() {
        @Override
        public NonVehIllegalImgVo createFromParcel(Parcel in) {
            return new NonVehIllegalImgVo(in);
        }

        @Override
        public NonVehIllegalImgVo[] newArray(int size) {
            return new NonVehIllegalImgVo[size];
        }
    };
}
