package com.fentalix.shtp.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 车辆列表
 */
public class VehicleVo extends BaseVo implements Parcelable{

    private List<VehsBean> vehglList;
    private List<VehsBean> vehbdList;

    public List<VehsBean> getVehglList() {
        return vehglList;
    }

    public void setVehglList(List<VehsBean> vehglList) {
        this.vehglList = vehglList;
    }

    public List<VehsBean> getVehbdList() {
        return vehbdList;
    }

    public void setVehbdList(List<VehsBean> vehbdList) {
        this.vehbdList = vehbdList;
    }



    /**
     * Reads only code and ydsj, in the order writeToParcel writes them, so vehglList and vehbdList
     * are not restored.
     */
    protected VehicleVo(Parcel in) {
        this.code = in.readInt();
        this.ydsj = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: the int first, then the
        // String.
        dest.writeInt(this.code);
        dest.writeString(this.ydsj);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<VehicleVo> CREATOR = new Creator<VehicleVo>() {
        @Override
        public VehicleVo createFromParcel(Parcel in) {
            return new VehicleVo(in);
        }

        @Override
        public VehicleVo[] newArray(int size) {
            return new VehicleVo[size];
        }
    };
}
