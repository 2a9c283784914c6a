/*
 * Shows a map with the user's position and a target outlet, and starts navigation to that outlet.
 * initViews sets up the MapView and gives the map an OnLocationSource. When the map activates that
 * source, it starts a high-accuracy location client. The first successful fix records curPos,
 * redraws both markers through upMoveCamera and stops locating. The outlet's coordinates come from
 * key_parcelable and its marker text from key_bundle_flags. Tapping the navigation label opens the
 * AMap app if its package is installed; otherwise it opens a web navigation link that uses curPos
 * as the start.
 */
package com.fentalix.shtp.activity.map;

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
import com.amap.api.maps.CameraUpdate;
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

public class MapActivity extends BaseActivity
{
    private static final String TAG = "MapActivity";

    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Target outlet position, built once in initViews from latLonPoint; upMoveCamera puts the red
     * marker here.
     */
    private LatLng aimsLatLng;
    /**
     * Current fix as "lon,lat" text; null until the first successful fix, then used as the web
     * link's start point.
     */
    private String curPos;
    /**
     * Location the camera was last centered on, set by upMoveCamera.
     */
    private LatLng mLatLng;
    /**
     * Replaced in initViews by key_parcelable, which must be a LatLonPoint or the cast throws.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(31.305546, 121.485082);
    /**
     * Zoom level used for every camera move in upMoveCamera.
     */
    private float zoom = 10;
    private TextView mToDaoHang;

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews(savedInstanceState);
        setToobar_title("网点");

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // MapView needs each lifecycle call passed on to it; the null check skips this until
            // initViews has created it, and the catch only prints any map exception.
            if (mMapView != null) mMapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mMapView != null) mMapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mMapView != null) mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its state into the same bundle that initViews later hands back to
        // mMapView.onCreate.
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    private void initViews(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map_view);
        // onCreate must run before getMap and before any of the forwarded lifecycle calls.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);

        // With the source set, enabling the location layer makes the map call activate on
        // OnLocationSource, which starts locating.
        aMap.setLocationSource(new OnLocationSource(this));// 设置定位监听
        aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层

        // 网点
        latLonPoint = (LatLonPoint) key_parcelable;
        // Built once here, so later changes to latLonPoint do not move the target marker.
        aimsLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());

        // 跳转到导航
        mToDaoHang = (TextView) findViewById(R.id.to_dao_hang_tv);
        mToDaoHang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = String.valueOf(latLonPoint.getLatitude());
                String lon = String.valueOf(latLonPoint.getLongitude());
                // The check runs on each tap, so installing the app while this screen is open
                // changes the route taken.
                boolean isInstall = Utils.isInstallByRead("com.autonavi.minimap");
                if (isInstall) {
                    goToAppActivity(mContent, "test", null, lat, lon, "1", "2");
                } else {
                    // Gives "lon,lat,", for example "121.485082,31.305546,", as the link's "to"
                    // value.
                    StringBuffer coordinate = new StringBuffer(lon).append(",").append(lat).append(",");
                    // curPos is empty until the first fix, so until then the link carries no start
                    // point.
                    goToWebActivity(mContent, curPos == null ? "" : curPos, coordinate.toString(), "", "car", "0",  "gaode", "0");
                }
            }
        });
    }

    /**
     * 通过高德地图 App 导航
     *
     * @param context
     * @param sourceApplication 第三方调用应用名称
     * @param poiname           POI 名称（可选参数，为空时不传）
     * @param lat               POI 纬度
     * @param lon               POI 经度
     * @param dev               是否偏移
     * @param style             导航方式
     */
    private void goToAppActivity(Context context, String sourceApplication, String poiname,
                                 String lat, String lon, String dev, String style) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append(sourceApplication);

        if (!TextUtils.isEmpty(poiname)) {
            stringBuffer.append("&poiname=").append(poiname);
        }

        stringBuffer.append("&lat=").append(lat).append("&lon=").append(lon)
                .append("&dev=").append(dev).append("&style=").append(style);

        // setPackage limits the intent to the AMap app; callers reach this only after checking
        // that package is installed.
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 未安装高德地图时，通过 uri.amap.com/navigation 网页导航
     *
     * @param context
     * @param from       起点
     * @param to         终点
     * @param via        途经点
     * @param mode       出行方式
     * @param policy     路线策略
     * @param coordinate 坐标系
     * @param callnative 是否拉起高德地图 App（0|1）
     */
    private void goToWebActivity(Context context, String from, String to, String via, String mode, String policy,
                                 String coordinate, String callnative) {
        StringBuffer builder = new StringBuffer("http://uri.amap.com/navigation?")
                .append("from=").append(from)
                .append("&to=").append(to)
                .append("&via=").append(via)
                .append("&mode=").append(mode)
                .append("&policy=").append(policy)
                .append("&src=").append("")
                .append("&coordinate=").append(coordinate)
                .append("&callnative=").append(callnative);

        // No package is set, so the system picks any app that handles the http link.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(builder.toString()));
        // 将功能Scheme以URI的方式传入data
        context.startActivity(intent);
    }

    /**
     * 将视角移动到当前地点，并添加当前位置信息
     */
    private void upMoveCamera(LatLng mLatLng) {
        this.mLatLng = mLatLng;
        CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(this.mLatLng, zoom);
        aMap.animateCamera(mUpdate);
        // Clearing before adding keeps a single pair of markers when a later activate brings a new
        // fix.
        aMap.clear();
        // 当前位置标记
        MarkerOptions mCurPos = new MarkerOptions().position(this.mLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.amap_location)))
                .title("当前位置")
                // 覆盖物位置点击后弹出的title
                .draggable(false);// 设置Marker不可拖动
        aMap.addMarker(mCurPos);
        // 目标网点位置标记
        String pos_title = key_bundle_flags.split(",")[0];
        String pos_info = key_bundle_flags.split(",")[1];
        MarkerOptions aImsPos = new MarkerOptions().position(aimsLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))// 标记颜色
                .title(pos_title) // 覆盖物位置点击后弹出的title
                .snippet(pos_info) // 覆盖物位置点击后弹出的副标题
                .draggable(false);// 设置Marker不可拖动
        // A flat marker lies on the map plane and turns with the map instead of facing the screen.
        aImsPos.setFlat(true);
        aMap.addMarker(aImsPos);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false leaves the tap to the map's default handling.
                return false;
            }
        });
    }

    /**
     * Supplies location fixes to the map. Fixes with an error code are skipped; it moves the camera
     * on the first successful fix and then stops locating.
     */
    class OnLocationSource implements LocationSource, AMapLocationListener {
        /**
         * Listener handed over by the map in activate and cleared in deactivate.
         */
        private OnLocationChangedListener mListener;
        private AMapLocationClient mlocationClient;
        private Context context;

        public OnLocationSource(Context context) {
            this.context = context;
        }

        /**
         * 激活定位
         */
        @Override
        public void activate(OnLocationChangedListener listener) {
            Log.d(TAG, "点击 activate...");
            mListener = listener;
            // A client is built only when none exists, so a repeated activate just replaces
            // mListener.
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(context);
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                //设置定位模式为Hight_Accuracy高精度模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位监听
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.setLocationListener(this);
                // Fixes arrive in onLocationChanged because this object was set as the listener.
                mlocationClient.startLocation();
            }
        }

        /**
         * 停止定位
         */
        @Override
        public void deactivate() {
            Log.d(TAG, "销毁 deactivate...");
            mListener = null;
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                // onDestroy releases the client, so it is nulled below and rebuilt on the next
                // activate.
                mlocationClient.onDestroy();
            }
            mlocationClient = null;
        }

        /**
         * 定位成功后回调函数
         */
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            Log.d(TAG, "获取: onLocationChanged " + amapLocation.getCity());
            // A nonzero error code means no usable fix; locating continues and the next callback
            // is checked.
            if (amapLocation.getErrorCode() != 0) {
                return;
            }
            // Stored as "lon,lat", the order the web link expects for its start point. It stays
            // null until the first successful fix, and an empty start is sent until then.
            curPos = new StringBuffer(String.valueOf(amapLocation.getLongitude())).append(",")
                    .append(String.valueOf(amapLocation.getLatitude())).toString();
            upMoveCamera(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
            // Only the first successful fix is used. Stopping and destroying the client here means
            // the next activate call builds a fresh client and requests one more fix.
            deactivate();
        }
    }
}
