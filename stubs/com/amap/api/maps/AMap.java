// Stand-in for the AMap 3D map SDK's AMap (the real SDK needs a native engine that does not load
// here). This one keeps what the app gives it and draws nothing but a plain background.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图控制器，由 MapView.getMap 取得：标记、视角、定位层和监听都记在这里。
 */
public final class AMap {

    /**
     * Called when a marker is tapped. Returning false lets the map do its default handling
     * (show the marker's info window).
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;
    private float mCameraZoom;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private OnMarkerClickListener mOnMarkerClickListener;

    /**
     * The location source passes its fixes here while the location layer is on.
     */
    private final LocationSource.OnLocationChangedListener mLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * 设置定位源，需在 setMyLocationEnabled(true) 之前调用
     */
    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    /**
     * 打开定位层时调用定位源的 activate，关闭时调用 deactivate。
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource == null) {
            return;
        }
        if (enabled) {
            mLocationSource.activate(mLocationListener);
        } else {
            mLocationSource.deactivate();
        }
    }

    /**
     * 移动视角。没有动画，直接记下目标点和缩放级别。
     */
    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mCameraZoom = update.zoom;
    }

    /**
     * 添加标记并返回它
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * 地图上的标记，按添加的先后
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * 移除所有标记
     */
    public void clear() {
        mMarkers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }
}
