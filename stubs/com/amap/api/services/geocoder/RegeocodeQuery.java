// Part of the AMap search stand-in: a reverse geocoding request (the address around a point).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * 逆地理编码请求。
 */
public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    /**
     * @param radius     metres around the point to search
     * @param latLonType "autonavi" (AMap coordinates) or "gps"
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }

    public String getLatLonType() {
        return latLonType;
    }
}
