// Stand-in for the AMap 3D map SDK's MarkerOptions (the real SDK needs a native engine that does
// not load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps.model;

/**
 * 标记的参数，传给 AMap.addMarker。每个设置方法返回自身，可以连写。
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;
    boolean draggable;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * 点击后弹出的标题
     */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * 点击后弹出的副标题
     */
    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * 平贴地图
     */
    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
