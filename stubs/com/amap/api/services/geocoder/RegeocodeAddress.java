// Part of the AMap search stand-in: the address found around a point, with the places, crossings
// and roads near it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.util.List;

/**
 * 逆地理编码结果地址。
 */
public class RegeocodeAddress {
    private final String district;
    private final List<PoiItem> pois;
    private final List<Crossroad> crossroads;
    private final List<RegeocodeRoad> roads;

    public RegeocodeAddress(String district, List<PoiItem> pois, List<Crossroad> crossroads, List<RegeocodeRoad> roads) {
        this.district = district;
        this.pois = pois;
        this.crossroads = crossroads;
        this.roads = roads;
    }

    public String getDistrict() {
        return district;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<Crossroad> getCrossroads() {
        return crossroads;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
