// Part of the AMap search stand-in: a geocoding request (the position of an address).
package com.amap.api.services.geocoder;

/**
 * 地理编码请求。
 */
public class GeocodeQuery {
    private final String locationName;
    private final String city;

    /**
     * @param city city name or area code ("021") to search in
     */
    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
