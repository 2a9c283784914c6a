// Stand-in for the AMap 3D map SDK's CameraUpdateFactory (the real SDK needs a native engine that
// does not load here). This one keeps what the app gives it and draws nothing but a plain
// background.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * 创建 CameraUpdate。
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * 移动到 latLng 并设置缩放级别 zoom
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
