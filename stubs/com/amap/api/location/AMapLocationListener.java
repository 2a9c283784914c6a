// Stand-in for the AMap location SDK's listener (the served SDK never reports a fix on this host).
package com.amap.api.location;

/**
 * 定位结果回调，在主线程调用
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
