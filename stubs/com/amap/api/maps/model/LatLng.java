// Stand-in for the AMap 3D map SDK's LatLng (the real SDK needs a native engine that does not
// load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps.model;

/**
 * 经纬度坐标，纬度在前。
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
