// Part of the AMap search stand-in: a road near a searched position.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * 道路。
 */
public class RegeocodeRoad {
    private final String name;
    private final LatLonPoint point;

    public RegeocodeRoad(String name, LatLonPoint point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public LatLonPoint getLatLngPoint() {
        return point;
    }
}
