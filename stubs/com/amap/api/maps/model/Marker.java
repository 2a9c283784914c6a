// Stand-in for the AMap 3D map SDK's Marker (the real SDK needs a native engine that does not
// load here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps.model;

/**
 * 地图上的一个标记，由 AMap.addMarker 创建。它复制 MarkerOptions 当时的值，之后对 options
 * 的修改不影响它。
 */
public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final String mTitle;
    private final String mSnippet;
    private final boolean mDraggable;
    private final boolean mFlat;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mIcon = options.icon;
        mTitle = options.title;
        mSnippet = options.snippet;
        mDraggable = options.draggable;
        mFlat = options.flat;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /**
     * 弹出信息窗（标题和副标题）
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
