/*
 * Lists service points to pick from. After the location permission is granted it takes a location
 * fix. It sends that longitude and latitude, with the dmsm mode, to the getWebsite API and shows
 * the returned weblist entries in an XlistView. refreshData repeats that query with a name filter
 * and the last saved coordinates. Tapping a row when dmsm is not "11" checks the location
 * permission again and geocodes the row's address with GeocodeSearch; on a hit it opens
 * AddressMapActivity with the row's name, address and phone and the point found. The tapped row's
 * name, address and phone are kept in fields between the tap and the asynchronous geocode
 * callback.
 */
package com.fentalix.shtp.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.LocationUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.TabGuideVo;
import com.fentalix.shtp.widget.XlistView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择网点
 *
 */

public class AddressInfoFragment extends BaseLazyFragment {

    private static final String TAG = "AddressInfoFragment";

    /**
     * The adapter renders whatever list holds, so list is changed in place and is never replaced,
     * followed by notifyDataSetChanged.
     */
    private CommonListAdapter<TabGuideVo> commonListAdapter;
    private XlistView listView;
    /**
     * Backing list shared with commonListAdapter; only queryWebsite changes it, and only when a
     * response has at least one entry.
     */
    private List<TabGuideVo> list = new ArrayList<>();
    /**
     * Mode value sent with every query; "0" until onLazyFirstLoad copies key_bundle_flags into it.
     * The value "11" hides each row's position icon and makes row taps do nothing.
     */
    private String dmsm = "0";
    /**
     * Created in onLazyFirstLoad and used by clickTabGuide, which sends the address lookups
     * through it; its listener receives the results.
     */
    private GeocodeSearch geocoderSearch;

    @Override
    public void bindView() {
        initViews();
    }

    @Override
    protected void onLazyFirstLoad() {
        // Copied before the permission check, so the query started from the location callback
        // already sends the passed mode.
        dmsm = key_bundle_flags;
        checkLocalPermission();

        //注册一个地图的监听对象
        geocoderSearch = new GeocodeSearch(mContent);
        //设置一个地图回执的监听
        geocoderSearch.setOnGeocodeSearchListener(new OnGeocodesearch());
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listView);
        // Each row shows the name, then handles the address, phone, working-hours and distance
        // rows the same way: a row is hidden when its value is empty or the literal "无", otherwise
        // it is filled and shown.
        commonListAdapter = new CommonListAdapter<TabGuideVo>(mContent, R.layout.item_tab2_child, list) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, TabGuideVo vo) {

                holder.setTextForTextView(R.id.tv_content, vo.getWdmc());

                if(TextUtils.isEmpty(vo.getLxdz()) || vo.getLxdz().equals("无")){
                    holder.setVisibility(R.id.layout_address,View.GONE);
                }else{
                    holder.setTextForTextView(R.id.item_address,vo.getLxdz());
                    holder.setVisibility(R.id.layout_address,View.VISIBLE);
                }
                if(TextUtils.isEmpty(vo.getLxdh()) || vo.getLxdh().equals("无")){
                    holder.setVisibility(R.id.layout_phone,View.GONE);
                }else{
                    holder.setTextForTextView(R.id.item_phone,vo.getLxdh());
                    holder.setVisibility(R.id.layout_phone,View.VISIBLE);
                }
                if(TextUtils.isEmpty(vo.getGzsjfw()) || vo.getGzsjfw().equals("无")){
                    holder.setVisibility(R.id.layout_servertime,View.GONE);
                }else{
                    holder.setTextForTextView(R.id.item_servertime,vo.getGzsjfw());
                    holder.setVisibility(R.id.layout_servertime,View.VISIBLE);
                }

                if(TextUtils.isEmpty(vo.getDistance()) || vo.getDistance().equals("无")){
                    holder.setVisibility(R.id.layout_distance,View.GONE);
                }else{
                    holder.setTextForTextView(R.id.item_distance,vo.getDistance());
                    holder.setVisibility(R.id.layout_distance,View.VISIBLE);
                }
                // INVISIBLE keeps the icon's space, so rows keep the same layout in both modes.
                if(dmsm.equals("11")){
                    holder.setVisibility(R.id.position_img,View.INVISIBLE);
                }else{
                    holder.setVisibility(R.id.position_img,View.VISIBLE);
                }
            }

        };
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if(dmsm.equals("11")){

                }else {
                    // Kept in a field because the permission callback can run after this method
                    // returns and must still see the tapped entry.
                    tabGuideVo = list.get(position);
                    new PermissionManager(mContent, Constant.PERMS_LOCATION, new PermissionManager.PermsCallBack() {
                        @Override
                        public void success() {
                            clickTabGuide(tabGuideVo);
                        }
                    }).startCheckPerms();
                }
            }
        });
    }

    /**
     * 多权限定位
     */
    private void checkLocalPermission() {
        // startLocation runs only from the success callback, so the automatic query happens only
        // once the permission is granted.
        new PermissionManager(mContent, Constant.PERMS_LOCATION, new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                startLocation();
            }
        }).startCheckPerms();
    }

    private void startLocation() {
        // A successful fix saves the coordinates for refreshData and queries with an empty name,
        // so no loading dialog appears. Error code 13 gets a fixed message about the system
        // location switch; any other error shows its info and code as "info(code)".
        LocationUtil locationUtil = new LocationUtil(mContent, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        longitude = aMapLocation.getLongitude();//获取经度
                        latitude = aMapLocation.getLatitude();//获取纬度
                        queryWebsite("", aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
                    } else if (aMapLocation.getErrorCode() == 13) {
                        Utils.showToast(mContent, "获取定位失败，请确认是否打开了系统定位开关！");
                    } else {
                        Utils.showToast(mContent, aMapLocation.getErrorInfo() + "(" + aMapLocation.getErrorCode() + ")");
                    }
                }
            }
        });
        locationUtil.getLocation();
    }

    /**
     * Last fix coordinates; both are 0.0 until the first successful fix, so refreshData before
     * then sends "0.0" as x and y.
     */
    private double longitude;
    private double latitude;
    /**
     * Tapped entry, set in onItemClick and read in the permission callback.
     */
    private TabGuideVo tabGuideVo;
    /**
     * Set by clickTabGuide and read by onGeocodeSearched to build the text passed to the map
     * screen.
     */
    private String wdmc;
    private String lxdz;
    private String lxdh;

    /**
     * content is both the name filter and the loading switch: a non-empty name shows a loading
     * dialog that success or failure closes again, while an empty one runs with no dialog. lon and
     * lat are sent as strings under the keys x and y.
     */
    private void queryWebsite(final String content, String lon, String lat) {
        if (!TextUtils.isEmpty(content)) {
            showLoading(mContent, true);
        }
        Map map = new HashMap();
        map.put("dmsm", dmsm);
        map.put("wdmc", content);
        map.put("x", lon);
        map.put("y", lat);
        NetworkClient.getAPI().getWebsite(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(content)) {
                    closeLoading();
                }
                try {
                    // Each weblist element is turned back into text and parsed by Gson into a
                    // TabGuideVo; a missing weblist key or bad JSON lands in the catch and leaves
                    // the current rows unchanged.
                    JSONArray listArray = new JSONObject(result).getJSONArray("weblist");
                    List<TabGuideVo> mList = new ArrayList<>();
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject item = listArray.getJSONObject(i);
                        Gson gson = new Gson();
                        TabGuideVo tabGuideVo = gson.fromJson(item.toString(), TabGuideVo.class);
                        mList.add(tabGuideVo);
                    }
                    // An empty result keeps the previous rows on screen and only shows a toast.
                    if (mList.size() > 0) {
                        list.clear();
                        list.addAll(mList);
                        commonListAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(mContent,"未查询到结果");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String message) {
                if (!TextUtils.isEmpty(content)) {
                    closeLoading();
                }
                Utils.showToast(mContent,message);
            }
        }).callCallback);

    }

    /**
     * The loading dialog opened here is closed by onGeocodeSearched. The geocode query uses the
     * contact address lxdz with the fixed city argument "021", and the result arrives
     * asynchronously on OnGeocodesearch.
     */
    private void clickTabGuide(TabGuideVo vo){
        showLoading(mContent);
        wdmc = vo.getWdmc();
        lxdz = vo.getLxdz();
        lxdh = vo.getLxdh();
        // name表示地址，latLonType表示  这个地址的类型 ，我这里写了个上海
        GeocodeQuery query = new GeocodeQuery(lxdz, "021");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Name search called from outside the fragment; it reuses the last saved coordinates instead
     * of taking a new fix.
     */
    public void refreshData(String name) {
        queryWebsite(name, longitude + "", latitude + "");
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_xlistview;
    }

    /**
     * Only forward geocoding results are handled; the reverse geocoding callback does nothing.
     */
    class OnGeocodesearch implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        }
        //地理编码查询回调
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            // Only the first address found is used. The text passed on joins name, address and
            // phone: name "A", address "B" and phone "C" give "A,地址：B   电话：C". AddressMapActivity
            // splits that at commas into the title "A" and the snippet "地址：B   电话：C".
            if (i == 1000) {// 返回结果成功
                if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                        && geocodeResult.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                    LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();// 经纬度
                    AddressMapActivity.push(mContent, AddressMapActivity.class,wdmc+",地址："+lxdz+"   电话："+lxdh,latLonPoint);
                } else {
                    Utils.showToast(mContent,"无法查到对应地址");
                }
            } else {
                Utils.showToast(mContent,"无法查到对应地址");
            }
            // Runs on every path, so the dialog from clickTabGuide always closes.
            closeLoading();
        }

    }
}
