/*
 * Carries seventeen string values between Android components as a Parcelable. The public
 * constructor fills the first ten and leaves hpys through xm null until their setters run.
 * writeToParcel flattens all seventeen in a fixed order, and CREATOR rebuilds an instance through
 * the protected Parcel constructor, which reads them back in that same order. The write list and
 * the read list must therefore change together.
 */
package com.fentalix.shtp.vo.vo_pst;

import android.os.Parcel;
import android.os.Parcelable;

public class BindVehTwoVo_pst implements Parcelable {
    /**
     * Declaration order here matches the order used by writeToParcel and the Parcel constructor,
     * although nothing in Java depends on that.
     */
    private String hphm, cllx, syr, address, ppxh, syxz, fdjh, clsbdh, zcrq, fzrq, hpys, lxdz, yzbm, id, sfzh, yhid, xm;


    /**
     * Sets only the ten values it takes, so hpys, lxdz, yzbm, id, sfzh, yhid and xm start null and
     * go into a parcel as null unless they are set first.
     */
    public BindVehTwoVo_pst(String hphm, String cllx, String syr, String address, String ppxh,
                            String syxz, String fdjh, String clsbdh, String zcrq, String fzrq) {
        this.hphm = hphm;
        this.cllx = cllx;
        this.syr = syr;
        this.address = address;
        this.ppxh = ppxh;
        this.syxz = syxz;
        this.fdjh = fdjh;
        this.clsbdh = clsbdh;
        this.zcrq = zcrq;
        this.fzrq = fzrq;
    }


    /**
     * Reads strings by position, so each readString must sit at the same index as its writeString.
     * Adding a field in one place but not the other shifts every later value into the wrong field.
     * A null written by writeString reads back as null.
     */
    protected BindVehTwoVo_pst(Parcel in) {
        hphm = in.readString();
        cllx = in.readString();
        syr = in.readString();
        address = in.readString();
        ppxh = in.readString();
        syxz = in.readString();
        fdjh = in.readString();
        clsbdh = in.readString();
        zcrq = in.readString();
        fzrq = in.readString();
        hpys = in.readString();
        lxdz = in.readString();
        yzbm = in.readString();
        id = in.readString();
        sfzh = in.readString();
        yhid = in.readString();
        xm = in.readString();
    }

    /**
     * Android finds this field by name when unmarshalling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<BindVehTwoVo_pst> CREATOR = new Creator<BindVehTwoVo_pst>() {
        @Override
        public BindVehTwoVo_pst createFromParcel(Parcel in) {
            return new BindVehTwoVo_pst(in);
        }

        @Override
        public BindVehTwoVo_pst[] newArray(int size) {
            return new BindVehTwoVo_pst[size];
        }
    };

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getCllx() {
        return cllx;
    }

    public void setCllx(String cllx) {
        this.cllx = cllx;
    }

    public String getSyr() {
        return syr;
    }

    public void setSyr(String syr) {
        this.syr = syr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPpxh() {
        return ppxh;
    }

    public void setPpxh(String ppxh) {
        this.ppxh = ppxh;
    }

    public String getSyxz() {
        return syxz;
    }

    public void setSyxz(String syxz) {
        this.syxz = syxz;
    }

    public String getFdjh() {
        return fdjh;
    }

    public void setFdjh(String fdjh) {
        this.fdjh = fdjh;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public String getZcrq() {
        return zcrq;
    }

    public void setZcrq(String zcrq) {
        this.zcrq = zcrq;
    }

    public String getFzrq() {
        return fzrq;
    }

    public void setFzrq(String fzrq) {
        this.fzrq = fzrq;
    }

    public String getHpys() {
        return hpys;
    }

    public void setHpys(String hpys) {
        this.hpys = hpys;
    }

    public String getLxdz() {
        return lxdz;
    }

    public void setLxdz(String lxdz) {
        this.lxdz = lxdz;
    }

    public String getYzbm() {
        return yzbm;
    }

    public void setYzbm(String yzbm) {
        this.yzbm = yzbm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hphm);
        dest.writeString(cllx);
        dest.writeString(syr);
        dest.writeString(address);
        dest.writeString(ppxh);
        dest.writeString(syxz);
        dest.writeString(fdjh);
        dest.writeString(clsbdh);
        dest.writeString(zcrq);
        dest.writeString(fzrq);
        dest.writeString(hpys);
        dest.writeString(lxdz);
        dest.writeString(yzbm);
        dest.writeString(id);
        dest.writeString(sfzh);
        dest.writeString(yhid);
        dest.writeString(xm);
    }

    @Override
    public String toString() {
        return "BindVehTwoVo_pst{" +
                "hphm='" + hphm + '\'' +
                ", cllx='" + cllx + '\'' +
                ", syr='" + syr + '\'' +
                ", address='" + address + '\'' +
                ", ppxh='" + ppxh + '\'' +
                ", syxz='" + syxz + '\'' +
                ", fdjh='" + fdjh + '\'' +
                ", clsbdh='" + clsbdh + '\'' +
                ", zcrq='" + zcrq + '\'' +
                ", fzrq='" + fzrq + '\'' +
                ", hpys='" + hpys + '\'' +
                ", lxdz='" + lxdz + '\'' +
                ", yzbm='" + yzbm + '\'' +
                ", id='" + id + '\'' +
                ", sfzh='" + sfzh + '\'' +
                ", yhid='" + yhid + '\'' +
                ", xm='" + xm + '\'' +
                '}';
    }
}
