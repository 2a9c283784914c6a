// Stand-in for the AMap 3D map SDK's BitmapDescriptor (the real SDK needs a native engine that
// does not load here). This one keeps what the app gives it and draws nothing but a plain
// background.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * 标记图标：一张图片，或默认标记的色相。由 BitmapDescriptorFactory 创建。
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
