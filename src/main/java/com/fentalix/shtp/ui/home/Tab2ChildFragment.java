/*
 * Lists the service outlets for one category and opens a map at the address of a tapped outlet.
 * onActivityCreated builds the list, starts the network fetch that fills it, and creates the
 * geocoder whose listener finishes each tap. A tap may first pass through a location-permission
 * request. clickTabGuide then copies the outlet's name, address and phone into fields and starts
 * an asynchronous geocode, and the listener reads those fields back to build the map title.
 */
package com.fentalix.shtp.ui.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.map.MapActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.TabGuideVo;
import com.fentalix.shtp.widget.XlistView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * @Description: 网点指南
 */

public class Tab2ChildFragment extends BaseFragment{
    private static final String TAG = Tab2ChildFragment.class.getSimpleName();
    private XlistView listView;
    private CommonListAdapter<TabGuideVo> commonListAdapter;
    private List<TabGuideVo> list=new ArrayList<>();
    /**
     * The most recently tapped outlet, kept so that a permission result arriving later can still
     * act on it.
     */
    private TabGuideVo tabGuideVo;
    private GeocodeSearch geocoderSearch;

    /**
     * Name, address and phone of the outlet being geocoded; clickTabGuide writes them and the
     * geocode listener reads them when the result arrives.
     */
    private String wdmc;
    private String lxdz;
    private String lxdh;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_xlistview, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initDate();
        // Created after the list is wired up; taps reach this object through clickTabGuide, and
        // its listener receives the results.
        geocoderSearch = new GeocodeSearch(mContent);
        geocoderSearch.setOnGeocodeSearchListener(new OnGeocodesearch());
    }

    private void initViews() {
        listView =(XlistView)findViewById(R.id.listView);
        commonListAdapter =new CommonListAdapter<TabGuideVo>(mContent, R.layout.item_tab2_child,list) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, TabGuideVo item) {
                holder.setTextForTextView(R.id.tv_content, item.getWdmc());
                holder.setTextForTextView(R.id.item_add, item.getLxdz());
                holder.setTextForTextView(R.id.item_phone, item.getLxdh());
            }
        };
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tabGuideVo = list.get(position);
                // When Utils.isBuild() is false, the permission check is skipped and the map
                // lookup starts at once.
                if (!Utils.isBuild()) {
                    clickTabGuide(tabGuideVo);
                    return;
                }
                //检查位置权限
                int permissionCheck1 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.ACCESS_COARSE_LOCATION);
                int permissionCheck2 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.ACCESS_FINE_LOCATION);
                int permissionCheck3 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_SETTINGS);
                // The request is made only when none of the three checks reports a grant;
                // otherwise the lookup goes ahead directly.
                if (permissionCheck1 != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager.PERMISSION_GRANTED && permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
                    //权限还没有授予，进行申请
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                } else {
                    clickTabGuide(tabGuideVo);
                }
            }
        });
    }

    private void initDate() {
        Map<String, String> map = new HashMap<>();
        // The value of key_bundle_flags is sent as the dmsm field of the request body.
        map.put("dmsm", key_bundle_flags);
        Call<ResponseBody> call = NetworkClient.getAPI().getWebsite(NetworkClient.getBodyString(map));
        BaseCallCallback calls = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The response must be a JSON object holding a weblist array; a missing array
                    // or bad JSON throws, the error is printed, and the current list stays as it
                    // was.
                    JSONArray jsonArray = object.getJSONArray("weblist");
                    List<TabGuideVo> tabs = new ArrayList<>();
                    TabGuideVo tabGuideVo;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Each array element is turned back into text and mapped onto TabGuideVo
                        // by Gson, giving one row per element.
                        Gson gson = new Gson();
                        tabGuideVo = gson.fromJson(json.toString(), TabGuideVo.class);
                        tabs.add(tabGuideVo);
                    }
                    // The shown rows are replaced only when at least one outlet came back, so an
                    // empty weblist keeps whatever was listed before.
                    if (tabs.size()>0){
                        list.clear();
                        list.addAll(tabs);
                        commonListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String response) {
                Utils.showToast(mContent,response);
            }
        });
        call.enqueue(calls.callCallback);
    }

    private void clickTabGuide(TabGuideVo tabGuideVo) {
        // The loading indicator started here is closed only in the geocode listener, once a result
        // comes back.
        showLoading(mContent);
        wdmc = tabGuideVo.getWdmc();
        lxdz = tabGuideVo.getLxdz();
        lxdh = tabGuideVo.getLxdh();
        // The outlet's contact address is geocoded within the city given as the second argument;
        // the answer arrives in OnGeocodesearch.
        GeocodeQuery query=new GeocodeQuery(lxdz, "021"); // 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Handles the code 123 request made on tap. Both location results must be granted; an
            // empty result array, as from a cancelled request, falls through to the toast.
            case 123:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    clickTabGuide(tabGuideVo);
                } else {
                    Utils.showToast(mContent,"未获取权限无法使用");
                }
                break;
            default:
                break;
        }
    }

    class OnGeocodesearch implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            // Only result code 1000 counts as a usable answer; any other code gets the same
            // not-found toast as an empty address list.
            if (rCode == 1000) {
                if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                        geocodeResult.getGeocodeAddressList().size() > 0) {
                    // The first candidate is used; for example, two matches for one address lead
                    // to the map at the first match's coordinates.
                    GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                    LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();
                    // The map title joins the outlet name, address and phone with labels between
                    // them, all taken from the fields set by clickTabGuide.
                    MapActivity.push(mContent, MapActivity.class, wdmc+",地址："+lxdz+"   电话："+lxdh,latLonPoint);
                } else {
                    Utils.showToast(mContent,"无法查到对应地址");
                }
            }else {
                Utils.showToast(mContent,"无法查到对应地址");
            }
            // Runs after every branch, so the loading indicator closes on success and on both
            // failure paths alike.
            closeLoading();
        }

    }
}
