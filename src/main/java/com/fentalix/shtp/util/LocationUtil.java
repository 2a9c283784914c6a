/*
 * Wraps an AMap location client for one-shot position requests, with results delivered to the
 * listener given at construction. The constructor creates the client and attaches the listener.
 * Each getLocation call applies fresh options and starts one fix, and stopLocation destroys the
 * client.
 */
package com.fentalix.shtp.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtil {

    private AMapLocationClient mlocationClient;

    private AMapLocationListener mAMapLocationListener;
    private Context context;

    private static final String TAG = "LocationUtil";

    public LocationUtil(Context context, AMapLocationListener listener) {
        this.context = context;
        this.mAMapLocationListener = listener;
        initLocation();
    }

    private void initLocation() {
        mlocationClient = new AMapLocationClient(context);
        //设置定位监听
        mlocationClient.setLocationListener(mAMapLocationListener);
    }

    private void startLocation() {
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Timeout for the network request in milliseconds: 30 seconds.
        mLocationOption.setHttpTimeOut(30000);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // With the cache off and once mode on, each start yields one fresh fix, after which the
        // client stops on its own.
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setOnceLocation(true);
        //激活定位
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * 开始定位
     */
    public void getLocation() {
        startLocation();
    }

    /**
     * 结束定位
     */
    public void stopLocation() {
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            // The client is never recreated, so getLocation must not be called on this instance
            // after stopLocation; calling stopLocation again does nothing.
            mlocationClient = null;
        }
    }
}
