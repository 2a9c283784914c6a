// Stand-in for the AMap location SDK's result: an android.location.Location with AMap's error code
// and, when the option asks for it, an address looked up in Places (the table in places.txt).
package com.amap.api.location;

import android.location.Location;

/**
 * 定位结果；errorCode 0 为成功
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String province = "";
    private String city = "";
    private String district = "";
    private String adCode = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    void setPlace(Places.Place place) {
        this.province = place.province;
        this.city = place.city;
        this.district = place.district;
        this.adCode = place.adCode;
        // Only the table entry's province, city, district and name make up this address, so it
        // carries no street or house number as AMap's geocoded address does.
        this.address = place.province + place.city + place.district + place.name;
    }
}
