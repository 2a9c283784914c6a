// Stand-in for the AMap 3D map SDK's LocationSource (the real SDK needs a native engine that does
// not load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps;

import android.location.Location;

/**
 * 定位源：地图打开定位层时调用 activate，关闭时调用 deactivate。
 */
public interface LocationSource {

    /**
     * Handed to activate; the source passes each location fix to it.
     */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    /**
     * 激活定位
     */
    void activate(OnLocationChangedListener listener);

    /**
     * 停止定位
     */
    void deactivate();
}
