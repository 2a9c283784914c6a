// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (the real SDK needs a native engine
// that does not load here). This one keeps what the app gives it and draws nothing but a plain
// background.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * 创建标记图标。
 */
public final class BitmapDescriptorFactory {

    /**
     * 红色（色相 0）
     */
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, HUE_RED);
    }

    /**
     * 默认标记，颜色由色相 hue（0 到 360）给出
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
