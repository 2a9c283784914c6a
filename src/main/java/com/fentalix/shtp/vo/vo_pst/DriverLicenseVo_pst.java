/*
 * Two strings passed between screens as a Parcelable. writeToParcel writes jszh and then dabh, and
 * the Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package com.fentalix.shtp.vo.vo_pst;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 驾驶证违法查询参数
 */
public class DriverLicenseVo_pst implements Parcelable {

    private String jszh;    // 驾驶证号
    private String dabh;    // 档案编号

    public DriverLicenseVo_pst(String jszh, String dabh) {
        this.jszh = jszh;
        this.dabh = dabh;
    }

    /**
     * Must read in the same order as writeToParcel; swapping these two lines would swap the two
     * values.
     */
    protected DriverLicenseVo_pst(Parcel in) {
        jszh = in.readString();
        dabh = in.readString();
    }

    public static final Creator<DriverLicenseVo_pst> CREATOR = new Creator<DriverLicenseVo_pst>() {
        @Override
        public DriverLicenseVo_pst createFromParcel(Parcel in) {
            return new DriverLicenseVo_pst(in);
        }

        @Override
        public DriverLicenseVo_pst[] newArray(int size) {
            return new DriverLicenseVo_pst[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor above; a new field needs a matching
        // write here and read there.
        dest.writeString(jszh);
        dest.writeString(dabh);
    }

    public String getJszh() {
        return jszh;
    }

    public String getDabh() {
        return dabh;
    }
}
