// Stand-in for the AMap 3D map SDK's UiSettings (the real SDK needs a native engine that does not
// load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps;

/**
 * 地图控件和手势开关，由 AMap.getUiSettings 取得。
 */
public final class UiSettings {

    private boolean mAllGesturesEnabled = true;
    private boolean mMyLocationButtonEnabled = false;
    private boolean mScaleControlsEnabled = false;
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    /**
     * 所有手势（拖动、缩放、旋转、倾斜）
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }

    /**
     * 定位按钮
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    /**
     * 比例尺
     */
    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    /**
     * 缩放按钮
     */
    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
