/*
 * Shows a list of service points near the device and opens a map for a tapped one. On first lazy
 * load it checks location permissions, gets a location through LocationUtil and posts it, together
 * with dmsm, to the getWebsite endpoint. The parsed weblist replaces the contents of the shared
 * list that backs the adapter. Tapping a row checks permissions again, copies the row's wdmc, lxdz
 * and lxdh into fields and starts an asynchronous geocode of lxdz. OnGeocodesearch later reads
 * those fields to build the map title.
 */
package com.fentalix.shtp.activity.main;

import android.Manifest;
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
import com.fentalix.shtp.activity.map.MapActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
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

public class Tab2ChildFragment extends BaseLazyFragment {

    private static final String TAG = "Tab2ChildFragment";

    private XlistView listView;
    private CommonListAdapter<TabGuideVo> commonListAdapter;
    /**
     * The adapter holds this same instance, so updates must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old rows.
     */
    private List<TabGuideVo> list = new ArrayList<>();
    private GeocodeSearch geocoderSearch;

    /**
     * wdmc, lxdz and lxdh are written by clickTabGuide and read later by onGeocodeSearched to
     * build the title passed to MapActivity.
     */
    private String wdmc;
    private String lxdz;
    private String lxdh;
    /**
     * Replaced with key_bundle_flags by queryWebsite before every request, so the initial value is
     * only what the field holds until then.
     */
    private String dmsm = "0";
    /**
     * Holds the tapped row so the permission callback, which runs later, can pass it to
     * clickTabGuide.
     */
    private TabGuideVo tabGuideVo;

    @Override
    public void bindView() {
        initViews();
    }

    @Override
    protected void onLazyFirstLoad() {

        // Rows only appear after the location request returns, and the geocoder is assigned in
        // this same method, so geocoderSearch is already set before any row can be tapped.
        checkLocalPermission();

        geocoderSearch = new GeocodeSearch(mContent);
        geocoderSearch.setOnGeocodeSearchListener(new OnGeocodesearch());
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listView);
        commonListAdapter = new CommonListAdapter<TabGuideVo>(mContent,
                R.layout.item_tab2_child, list) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, TabGuideVo itemData) {
                holder.setTextForTextView(R.id.tv_content, itemData.getWdmc());
                // Each optional section is hidden when its value is empty or equals the
                // placeholder literal. Setting visibility in both branches matters because a
                // recycled row view may still carry the visibility of an earlier row.
                if (TextUtils.isEmpty(itemData.getLxdz()) || itemData.getLxdz().equals("无")) {
                    holder.setVisibility(R.id.layout_address, View.GONE);
                } else {
                    holder.setTextForTextView(R.id.item_add, itemData.getLxdz());
                    holder.setVisibility(R.id.layout_address, View.VISIBLE);
                }
                if (TextUtils.isEmpty(itemData.getLxdh()) || itemData.getLxdh().equals("无")) {
                    holder.setVisibility(R.id.layout_phone, View.GONE);
                } else {
                    holder.setTextForTextView(R.id.item_phone, itemData.getLxdh());
                    holder.setVisibility(R.id.layout_phone, View.VISIBLE);
                }
                if (TextUtils.isEmpty(itemData.getGzsjfw()) || itemData.getGzsjfw().equals("无")) {
                    holder.setVisibility(R.id.layout_servertime, View.GONE);
                } else {
                    holder.setTextForTextView(R.id.item_time, itemData.getGzsjfw());
                    holder.setVisibility(R.id.layout_servertime, View.VISIBLE);
                }
            }
        };
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by the clicked position in the shared list.
                tabGuideVo = list.get(position);

                PermissionManager manager = new PermissionManager(mContent);
                manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
                    @Override
                    public void success() {
                        clickTabGuide(tabGuideVo);
                    }
                });
                manager.startCheckSuccess(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION});

            }
        });
    }

    private void checkLocalPermission(){
        PermissionManager manager = new PermissionManager(mContent);
        manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                startLocation();
            }
        });
        manager.startCheckSuccess(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    private void startLocation() {
        new LocationUtil(mContent, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only a non-null location with error code 0 starts the query; any other result is
                // dropped without a message, and the list stays empty.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    queryWebsite(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                }
            }
        }).getLocation();
    }

    /**
     * The call site passes longitude as x and latitude as y. Both are sent as strings built by
     * concatenation, e.g. 12.5 becomes "12.5".
     */
    private void queryWebsite(double x, double y) {
        dmsm = key_bundle_flags;
        Map<String, String> map = new HashMap<>();
        map.put("dmsm", dmsm);
        map.put("x", "" + x);
        map.put("y", "" + y);
        NetworkClient.getAPI().getWebsite(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String obj) {
                        try {
                            JSONObject json = new JSONObject(obj);
                            JSONArray jsonArray = json.getJSONArray("weblist");
                            List<TabGuideVo> tabGuideVoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                TabGuideVo tabGuideVo = new Gson().fromJson(jsonObject.toString(), TabGuideVo.class);
                                tabGuideVoList.add(tabGuideVo);
                            }
                            // An empty weblist leaves the previous rows in place instead of
                            // clearing them. A parse exception is only printed, which also leaves
                            // the list unchanged.
                            if (tabGuideVoList.size() > 0) {
                                list.clear();
                                list.addAll(tabGuideVoList);
                                commonListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String message) {
                        Utils.showToast(mContent, message);
                    }
                }).callCallback);
    }

    private void clickTabGuide(TabGuideVo itemData) {
        // This loading indicator is closed in onGeocodeSearched, which calls closeLoading on every
        // branch.
        showLoading(mContent);
        wdmc = itemData.getWdmc();
        lxdz = itemData.getLxdz();
        lxdh = itemData.getLxdh();
        // The query pairs the address text with the fixed "021" argument. Its result arrives in
        // OnGeocodesearch.onGeocodeSearched, not here.
        GeocodeQuery query = new GeocodeQuery(lxdz, "021");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    class OnGeocodesearch implements GeocodeSearch.OnGeocodeSearchListener{

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            // Only result code 1000 counts as success, and then only the first returned address is
            // used. The title joins wdmc, lxdz and lxdh with fixed labels in between.
            if (i == 1000) {
                if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                    LatLonPoint latLonPoint = address.getLatLonPoint();
                    MapActivity.push(mContent, MapActivity.class,
                            wdmc + ",地址：" + lxdz + "   电话：" + lxdh, latLonPoint);
                } else {
                    Utils.showToast(mContent, "无法查到对应地址");
                }
            } else {
                Utils.showToast(mContent, "无法查到对应地址");
            }
            // Placed after both branches so the indicator from clickTabGuide is dismissed whether
            // or not an address was found.
            closeLoading();
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        }
    }

    @Override
    public int getLayoutId() {
        // This layout must contain R.id.listView, which initViews looks up.
        return R.layout.fragment_xlistview;
    }

}
