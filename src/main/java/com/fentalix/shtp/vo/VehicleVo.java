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
     * Reads code, ydsj, vehglList and vehbdList, in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    protected VehicleVo(Parcel in) {
        this.code = in.readInt();
        this.ydsj = in.readString();
        this.vehglList = in.readArrayList(VehsBean.class.getClassLoader());
        this.vehbdList = in.readArrayList(VehsBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: the int first, then the
        // String, then the two lists.
        dest.writeInt(this.code);
        dest.writeString(this.ydsj);
        dest.writeList(this.vehglList);
        dest.writeList(this.vehbdList);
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
