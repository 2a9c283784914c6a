// Stand-in for the AMap 3D map SDK's CameraUpdate (the real SDK needs a native engine that does
// not load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * 视角变化：目标点和缩放级别，由 CameraUpdateFactory 创建。
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
