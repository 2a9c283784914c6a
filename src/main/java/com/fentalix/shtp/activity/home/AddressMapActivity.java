/*
 * Shows one destination point on an AMap map with the user's current position, and starts
 * navigation to it. The destination comes from key_parcelable, and the marker title and snippet
 * come from key_bundle_flags split at commas. Enabling the my-location layer lets the map activate
 * OnLocationSource, which runs a high-accuracy location client. The first successful fix is saved
 * as curPos, moves the camera and draws both markers. The toolbar's right text starts navigation,
 * either through a navi URI sent to an installed app or through a web navigation URL that uses
 * curPos as the start. The activity forwards its lifecycle calls to the MapView.
 */
package com.fentalix.shtp.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;

/**
 * 交管网点地图及导航
 */
public class AddressMapActivity extends BaseActivity {

    private static final String TAG = "AddressMapActivity";

    /**
     * Its onCreate, onResume, onPause, onDestroy and onSaveInstanceState are forwarded from the
     * activity; the lifecycle methods check it for null because it is only assigned in initViews.
     */
    private MapView mMapView = null;
    private AMap aMap = null;

    private TextView mToDaoHang;
    /**
     * The initial value is replaced in initViews by key_parcelable, so navigation and the
     * destination marker use only the passed point.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(31.305546, 121.485082);
    /**
     * Zoom level for the single camera move in upMoveCamera.
     */
    private float zoom = 10f;
    /**
     * mLatLng is the current position from the fix; aimsLatLng is the destination, built from
     * latLonPoint in initViews.
     */
    private LatLng mLatLng, aimsLatLng;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews(savedInstanceState);
        setToobar_title("交管网点查询");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_map;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // Map errors are printed and swallowed, so the activity's own lifecycle still completes.
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mMapView != null) {
                mMapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initViews(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map_view);
        // Passes the saved state so the map can restore itself; it runs before getMap and before
        // any of the other forwarded lifecycle calls.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        aMap = mMapView.getMap();

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(false);// false不显示：true显示  图片就不同了 但好像没含义
        uiSettings.setZoomControlsEnabled(false);
        // The source is set before the my-location layer is enabled on the next line, so the layer
        // has a source to activate.
        aMap.setLocationSource(new OnLocationSource(this));// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // The cast expects the caller to have put a LatLonPoint in key_parcelable, as
        // AddressInfoFragment does.
        latLonPoint = (LatLonPoint) key_parcelable;
        // LatLng takes latitude first, matching LatLonPoint's getters here.
        aimsLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        mToDaoHang = findViewById(R.id.tab_right_text);
        mToDaoHang.setText(R.string.start_navigation);
        mToDaoHang.setVisibility(View.VISIBLE);
        mToDaoHang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = String.valueOf(latLonPoint.getLatitude());
                String lon = String.valueOf(latLonPoint.getLongitude());
                // If that package is installed, navigation opens in the app with dev "0" and style
                // "2". Otherwise a web URL is opened with to = "lon,lat,", for example
                // "121.485082,31.305546,". curPos is null until the first successful fix, and an
                // empty start is sent until then.
                if (Utils.isInstallByRead("com.autonavi.minimap")) {
                    goToAppActivity(mContent, "test", null, lat, lon, "0", "2");
                } else {
                    StringBuffer gpsStr = new StringBuffer(lon).append(",").append(lat).append(",");
                    goToWebActivity(mContent, curPos == null ? "" : curPos, gpsStr.toString(), "", "car", "0", "gaode", "0");
                }
            }
        });
    }

    /**
     * 调用高德地图App
     * sourceApplication	必填	第三方调用应用名称。如 amap
     * poiname	非必填	POI 名称
     * lat	必填	终点纬度
     * lon	必填	终点经度
     * dev	必填	是否偏移(0:lat 和 lon 是已经加密后的,不需要国测加密; 1:需要国测加密)
     * style	必填	导航方式(0 速度快; 1 费用少; 2 路程短; 3 不走高速;4 躲避拥堵;5 不走高速且避免收费;6 不走高速且躲避拥堵;7 躲避收费和拥堵;8 不走高速躲避收费和拥堵)
     */
    private void goToAppActivity(Context context, String sourceApplication, String poiName,
                                 String lat, String lon, String dev, String style) {
        StringBuffer paramToGaoDe = new StringBuffer();
        paramToGaoDe.append("androidamap://navi?").append("sourceApplication").append("=").append(sourceApplication);
        if (!TextUtils.isEmpty(poiName)) {
            paramToGaoDe.append("&").append("poiname").append("=").append(poiName);
        }
        paramToGaoDe.append("&").append("lat").append("=").append(lat);
        paramToGaoDe.append("&").append("lon").append("=").append(lon);
        paramToGaoDe.append("&").append("dev").append("=").append(dev);
        paramToGaoDe.append("&").append("style").append("=").append(style);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramToGaoDe.toString()));
        // Limiting the intent to that package means only that app receives the navi URI.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 调用高德地图官方 Web 版
     * from	起点，参数格式为：lon1,lat1 或者 lon1,lat1,name1
     * to	必填	终点，参数格式为：lon2,lat2 或者 lon2,lat2,name2
     * via	非必填	途经地，参数格式为：lon3,lat3 或者 lon3,lat3,name3
     * mode	必填	导航类型
     * policy	非必填	导航策略
     * src	必填	调用应用名称
     * coordinate	非必填	lat 和 lon 所用的坐标系类型
     * callnative	必填	是否调用 app；1 - 调用，0 - 不调用
     */
    private void goToWebActivity(Context context, String from, String toGps, String via, String mode, String policy,
                                 String src, String callNative) {
        // Parameters are appended in a fixed order, and the intent names no package, so whichever
        // app handles the web URL opens it.
        StringBuffer paramToGaoDe = new StringBuffer();
        paramToGaoDe.append("http://uri.amap.com/navigation?").append("from").append("=").append(from);
        paramToGaoDe.append("&").append("to").append("=").append(toGps);
        paramToGaoDe.append("&").append("via").append("=").append(via);
        paramToGaoDe.append("&").append("mode").append("=").append(mode);
        paramToGaoDe.append("&").append("policy").append("=").append(policy);
        paramToGaoDe.append("&").append("src").append("=").append("");
        paramToGaoDe.append("&").append("coordinate").append("=").append(src);
        paramToGaoDe.append("&").append("callnative").append("=").append(callNative);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramToGaoDe.toString()));
        context.startActivity(intent);
    }

    /**
     * Connects the map's location layer to an AMapLocationClient. activate creates and starts a
     * client only when none exists. deactivate stops and destroys it and clears the reference, so
     * a later activate starts a new one.
     */
    class OnLocationSource implements LocationSource, AMapLocationListener {

        private OnLocationChangedListener mListener;
        private AMapLocationClient mlocationClient;
        private Context context;

        public OnLocationSource(Context context) {
            this.context = context;
        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            Log.d(TAG, "点击 activate...");
            // Stored from the map on each activate and cleared by deactivate.
            mListener = onLocationChangedListener;
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(context);
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.setLocationListener(this);
                mlocationClient.startLocation();
            }
        }

        @Override
        public void deactivate() {
            Log.d(TAG, "销毁 deactivate...");
            mListener = null;
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
            }
            mlocationClient = null;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.d(TAG, "获取: onLocationChanged " + aMapLocation.getCity());
            // Fixes with a non-zero error code are dropped and the client keeps running, so a
            // later fix can still succeed.
            if (aMapLocation.getErrorCode() != 0) {
                return;
            }
            // The local aimsLatLng hides the field of that name; it builds "lon,lat" with
            // longitude first, as the web from parameter expects.
            StringBuffer aimsLatLng = new StringBuffer(String.valueOf(aMapLocation.getLongitude())).append(",");
            aimsLatLng.append(String.valueOf(aMapLocation.getLatitude()));
            curPos = aimsLatLng.toString();
            upMoveCamera(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            // Only the first successful fix is used: the camera moves once and locating stops.
            deactivate();
        }
    }

    /**
     * Start point for web navigation as "lon,lat"; null until the first successful fix.
     */
    private String curPos;

    /**
     * Sets mLatLng and animates the camera to it. It then clears the map, adds the
     * current-position marker and adds the destination marker.
     */
    private void upMoveCamera(LatLng aimsLatLng) {
        mLatLng = aimsLatLng;
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(aimsLatLng, zoom));
        // Clearing first removes any earlier markers, so a repeat call does not stack them.
        aMap.clear();

        MarkerOptions markerOptions = new MarkerOptions()
                .position(mLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_location)))
                .title("当前位置")
                .draggable(false);
        aMap.addMarker(markerOptions);

        // The text must contain at least one comma: part 0 becomes the title and part 1 the
        // snippet, and anything after a second comma is not shown.
        String strs = key_bundle_flags;
        String title = strs.split(",")[0];
        String snippet = strs.split(",")[1];
        MarkerOptions markerOptions2 = new MarkerOptions()
                .position(this.aimsLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                .title(title)
                .snippet(snippet)
                .draggable(false);
        markerOptions2.setFlat(true);//设置marker平贴地图效果
        // showInfoWindow opens the destination's info window at once, without a tap.
        aMap.addMarker(markerOptions2).showInfoWindow();//设置默认显示一个infowinfow
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                //非自定义InfoWindow，返回false，直接走openInfowindow
                return false;
            }
        });
    }
}
