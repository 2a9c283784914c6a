// Part of the AMap search stand-in: a position found for an address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * 地理编码结果地址。
 */
public class GeocodeAddress {
    /**
     * This stub keeps only the address, district and point, and lacks the SDK's getProvince,
     * getCity and getAdcode.
     */
    private final String formatAddress;
    private final String district;
    private final LatLonPoint point;

    public GeocodeAddress(String formatAddress, String district, LatLonPoint point) {
        this.formatAddress = formatAddress;
        this.district = district;
        this.point = point;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getDistrict() {
        return district;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
