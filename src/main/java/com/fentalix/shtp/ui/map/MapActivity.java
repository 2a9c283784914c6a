/*
 * Shows a map centred on the device's position with a marker for a target point, and opens
 * turn-by-turn navigation to that point. onAfterCreate calls initViews, which creates the MapView,
 * turns on my-location through an OnLocationSource, and reads the target from key_parcelable and
 * the marker texts from key_bundle_flags. The map then activates the source; its first successful
 * fix sets curPos and calls upMoveCamera to draw both markers. The navigation button uses
 * latLonPoint and curPos to open the installed navigation app, or otherwise a route-planning web
 * link. Each lifecycle callback is passed on to the MapView.
 */
package com.fentalix.shtp.ui.map;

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

public class MapActivity extends BaseActivity{
	private static final String TAG = "MapActivity";

	private MapView mMapView = null;
	private AMap aMap = null;
	private TextView mToDaoHang;

	/**
	 * Starts at a fixed default, but initViews replaces it with the point from key_parcelable
	 * before the button or the markers use it.
	 */
	private LatLonPoint latLonPoint = new LatLonPoint(31.305546,121.485082);
	/**
	 * Zoom level used each time upMoveCamera animates the camera.
	 */
	private float zoom = 10;
	private LatLng mLatLng;
	/**
	 * Start point as "longitude,latitude", set in onLocationChanged and read only by the
	 * web-navigation branch.
	 */
	private String curPos;
	/**
	 * Same point as latLonPoint, converted to the map's LatLng type for the target marker.
	 */
	private LatLng aimsLatLng;

	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_map);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		initActionById(getWindow().getDecorView());
		setToobar_title("网点");

		initViews(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
		try {
			if (mMapView != null) {
				mMapView.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
		try {
			if (mMapView != null) {
				mMapView.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		try {
			if (mMapView != null) {
				mMapView.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	/** 初始化地图、定位及导航按钮 */
	private void initViews(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.map_view);
		// The MapView must receive onCreate with the saved state before getMap is called, so it
		// can build and restore its map.
		mMapView.onCreate(savedInstanceState);

		aMap = mMapView.getMap();
		UiSettings uiSettings = aMap.getUiSettings();
		// 所有手势都可用
		uiSettings.setAllGesturesEnabled(true);
		//设置定位按钮是否可用
		uiSettings.setMyLocationButtonEnabled(true); // 显示默认的定位按钮
		//设置是否显示比例尺
		uiSettings.setScaleControlsEnabled(false);
		//设置是否显示缩放按钮
		uiSettings.setZoomControlsEnabled(false);
		// Turning on my-location below makes the map call activate on this source, which starts
		// location updates.
		aMap.setLocationSource(new OnLocationSource(this));
		aMap.setMyLocationEnabled(true);

		// Requires key_parcelable to hold a LatLonPoint; the cast fails on any other type.
		latLonPoint = (LatLonPoint) key_parcelable;
		aimsLatLng = new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());

		mToDaoHang = (TextView) findViewById(R.id.to_dao_hang_tv);
		mToDaoHang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String toLat = String.valueOf(latLonPoint.getLatitude());
				String toLon = String.valueOf(latLonPoint.getLongitude());
				// Chooses the app route only when the package com.autonavi.minimap is reported as
				// installed; otherwise the web link is used.
				if(Utils.isInstallByRead("com.autonavi.minimap")){
					// Sends latitude and longitude in that order, with no place name, so the
					// poiname parameter is left out of the URI.
					goToAppActivity(mContent,"test",null,toLat,toLon,"1","2");
				}else {
					// The web link takes longitude first, e.g. "121.485082,31.305546,"; curPos,
					// the start point, is filled only after the first successful fix; until then an
					// empty start is sent.
					String toPos =new StringBuffer(toLon).append(",").append(toLat).append(",").toString();
					goToWebActivity(mContent,curPos == null ? "" : curPos,toPos,"","car","0","gaode","0");
				}
			}
		});
	}

	/** 唤起高德地图应用进行导航 */
	private void goToAppActivity(Context context,String sourceApplication,String poiname,String lat,
								  String lon,String dev,String style){
		StringBuffer stringBuffer =new StringBuffer("androidamap://navi?sourceApplication=")
				.append(sourceApplication);

		if(!TextUtils.isEmpty(poiname)){
			stringBuffer.append("&poiname=").append(poiname);
		}

		stringBuffer.append("&lat=").append(lat)
				.append("&lon=").append(lon)
				.append("&dev=").append(dev)
				.append("&style=").append(style);

		Intent intent =new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
		// Pinning the package makes only that app receive the VIEW intent.
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}

	/**  唤起高德地图进行线路规划 */
	private void goToWebActivity(Context context,String from,String to,String via,String mode,
								  String policy,String coordinate,String callnative){
		// Every parameter is added even when empty, e.g. via= and src=, and the values go in
		// unencoded, so from and to must already be in "lon,lat" form.
		StringBuffer stringBuffer =new StringBuffer("http://uri.amap.com/navigation?");
		stringBuffer.append("from=").append(from)
				.append("&to=").append(to)
				.append("&via=").append(via)
				.append("&mode=").append(mode)
				.append("&policy=").append(policy)
				.append("&src=").append("")
				.append("&coordinate=").append(coordinate)
				.append("&callnative=").append(callnative);
		Intent intent =new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
		context.startActivity(intent);
	}

	/** 定位显示当前定位图标 */
	private void upMoveCamera(LatLng latLng){
		// Runs once per successful fix: moves the camera, clears the map, then adds the
		// current-position marker and the target marker.
		mLatLng = latLng;
		//zoom 地图的显示等级[3!19] 值越大越清晰
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoom));

		// 清理地图上可能有的图钉
		aMap.clear();

		// 当前位置标记
		MarkerOptions myMarkerOptions = new MarkerOptions().position(mLatLng)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico_location_red)))
				.title("当前位置").draggable(false);
		aMap.addMarker(myMarkerOptions);

		// 目标网点标记，标题和电话来自 "标题,电话" 格式的参数
		String title = key_bundle_flags.split(",")[0];
		// key_bundle_flags must hold at least "title,phone"; with no comma, index 1 is out of
		// range and this line throws.
		String phone = key_bundle_flags.split(",")[1];
		MarkerOptions aimsMarkerOptions = new MarkerOptions().position(aimsLatLng)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
				.title(title).snippet(phone).draggable(false);
		aimsMarkerOptions.setFlat(true);
		aMap.addMarker(aimsMarkerOptions);
		// Returning false leaves the map's default marker-click handling in place.
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		});
	}

	/**
	 * Location source that takes the first successful fix, moves the camera and stops; the map's listener is never
	 * passed the fix, so the position shows only as the red marker.
	 */
	class OnLocationSource implements LocationSource ,AMapLocationListener {
		private LocationSource.OnLocationChangedListener mListener;
		private AMapLocationClient mlocationClient;
		private Context context;

		public OnLocationSource(Context context){
			this.context = context;
		}

		/** 点击定位 */
		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			Log.d(TAG,"点击 activate...");
			mListener = listener;
			// The client is built only when none exists; deactivate sets it back to null, so a
			// later activate starts a new one.
			if (mlocationClient == null) {
				//初始化定位
				mlocationClient = new AMapLocationClient(context);

				AMapLocationClientOption mLocationOption = null;
				//初始化定位参数
				mLocationOption = new AMapLocationClientOption();
				//设置定位模式为高精度模式
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				//设置定位参数
				mlocationClient.setLocationOption(mLocationOption);
				//设置定位监听
				mlocationClient.setLocationListener(this);
				// Fixes arrive in onLocationChanged, because this object was registered as the
				// listener just above.
				mlocationClient.startLocation();
			}
		}

		/**
		 * 销毁
		 */
		@Override
		public void deactivate() {
			Log.d(TAG, "销毁 deactivate...");
			mListener = null;
			if (mlocationClient != null) {
				mlocationClient.stopLocation();
				mlocationClient.onDestroy();
			}
			// Clearing the field after destroying the client keeps a later activate from reusing
			// it.
			mlocationClient = null;
		}


		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			Log.d(TAG, "获取: onLocationChanged "+aMapLocation.getCity());
			// A fix with a non-zero error code is ignored and the client keeps running until a
			// good fix arrives.
			if (aMapLocation.getErrorCode() != 0) {
				return;
			}
			// Stored longitude first, e.g. "121.48,31.30", matching what the web link's from
			// parameter expects.
			curPos = new StringBuffer(String.valueOf(aMapLocation.getLongitude())).append(",")
					.append(String.valueOf(aMapLocation.getLatitude())).toString();
			upMoveCamera(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
			// Stops after the first successful fix, so the markers are not redrawn as the device moves.
			deactivate();
		}
	}
}
