// Stand-in for the AMap 3D map SDK's MapView (the real SDK needs a native engine that does not
// load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 地图控件。宿主 Activity 须把 onCreate/onResume/onPause/onDestroy/onSaveInstanceState 转给它。
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xFFEDEAE2;

    private final AMap mMap = new AMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Nothing is drawn, so there is no state to restore.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 关闭定位层，定位源随之 deactivate。
     */
    public void onDestroy() {
        mMap.setMyLocationEnabled(false);
    }

    /**
     * Nothing is drawn, so there is no state to save.
     */
    public void onSaveInstanceState(Bundle outState) {
    }
}
