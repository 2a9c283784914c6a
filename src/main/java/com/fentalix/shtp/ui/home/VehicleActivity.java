/*
 * Fetches the vehicles linked to the phone number held by AppSingleton and lists each one with its
 * plate, plate type text, yxqz date and getZt text. The yxqz date is shown in red when
 * DateUtil.isgetDate flags it against today. onAfterCreate sets the screen up and starts the
 * request. On success the callback replaces the list field and sets the hint's visibility, and
 * only then calls setDate, which builds an adapter over that same list. Tapping a row packs that
 * vehicle's fields into a CarIiengsVo_pst and opens LlegalResultActivity with it as JSON.
 */
package com.fentalix.shtp.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.infoquery.search.LlegalResultActivity;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.vo.VehicleVo;
import com.fentalix.shtp.vo.VehsBean;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 机动车简要信息 我的车辆
 */
public class VehicleActivity extends UiBaseActivity {
    @Bind(R.id.listView)
    ListView        listView;
    @Bind(R.id.vehicle_hint)
    TextView        vehicleHint;

    /**
     * setDate's adapter and the row click listener both read this field, so a row position matches
     * the adapter only while the field still holds the list the adapter was built on.
     */
    private List<VehsBean> list = new ArrayList<>();


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_vehicle);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车简要信息");
        initDate();
    }

    private void initDate() {
        // Both callbacks end with closeLoading, so the indicator closes whether the request
        // succeeds or fails.
        showLoading();
        Map<String,String> map = new HashMap<>();
        // The request body carries only the phone number, under the key sjhm.
        map.put("sjhm", AppSingleton.getInstance().getPhone());
        Call<ResponseBody> call = NetworkClient.getAPI().myVeh(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                VehicleVo vehicleInfo = new Gson().fromJson(message, VehicleVo.class);
                // If parsing gives null, for example for an empty body, list keeps its previous
                // value (the empty list on first load) and setDate still runs.
                if(vehicleInfo != null) {
                    // getVehglList may give null. setDate then builds no adapter, and its null
                    // check is what prevents a crash here.
                    list = vehicleInfo.getVehglList();
                    if(list != null && list.size() > 0) {
                        vehicleHint.setVisibility(View.VISIBLE);
                    } else {
                        vehicleHint.setVisibility(View.GONE);
                    }
                }

                // setDate runs before closeLoading, so the indicator stays up until the adapter is
                // in place.
                setDate();
                closeLoading();
            }

            @Override
            public void failure(String message) {
                // No adapter is set on failure, so the list view stays as the layout left it.
                closeLoading();
            }
        }).callCallback);
    }

    private void setDate() {
        if(list != null) {
            CommonListAdapter commonListAdapter = new CommonListAdapter<VehsBean>(mContent, R.layout.vehicle_item, list) {
                @Override
                protected void fillItemData(CommonListViewHolder viewHolder, int position, VehsBean item) {
                    // Null entries are skipped and leave the row's views unchanged.
                    if (item != null) {
                        TextView vehicle_time_txt = ((TextView)viewHolder.getContentView().findViewById(R.id.vehicle_time_txt));
                        viewHolder.setTextForTextView(R.id.vehicle_code_txt,item.getHphm());
                        viewHolder.setTextForTextView(R.id.vehicle_name_txt,item.getHpzlstr());
                        vehicle_time_txt.setText(item.getYxqz());
                        // The colour is reset to black before the red check, so a row ends up red
                        // only when its own item passes the check, even if its views were used
                        // before.
                        vehicle_time_txt.setTextColor(mContent.getResources().getColor(R.color.black));
                        TextView vehicleTypeImg = (TextView)viewHolder.getContentView().findViewById(R.id.vehicle_type_img);

                        vehicleTypeImg.setText(item.getZt());

                        // Today's date is formatted with the device's default time zone and passed
                        // to isgetDate as the second argument.
                        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                        Date date=new Date();
                        String ss=dateFormater.format(date);

                        // When DateUtil.isgetDate returns true for yxqz against today, the
                        // validity date is shown in red.
                        if(DateUtil.isgetDate(item.getYxqz(),ss)){
                            vehicle_time_txt.setTextColor(mContent.getResources().getColor(R.color.red));
                        }
                    }
                }
            };
            listView.setAdapter(commonListAdapter);

            // The empty view is looked up under the platform id android.R.id.empty in this
            // activity's layout. If the layout has no such view, findViewById returns null.
            listView.setEmptyView(findViewById(android.R.id.empty));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes list directly. This lines up with the adapter because the
                    // adapter wraps this same list.
                    VehsBean vehsBean = list.get(position);
                    // Only the plate, the plate type code, its display text and the getFdjh6 value
                    // are forwarded. The fifth argument is null.
                    CarIiengsVo_pst carIiengsVo_pst = new CarIiengsVo_pst(vehsBean.getHphm(),vehsBean.getHpzl(),vehsBean.getHpzlstr(),vehsBean.getFdjh6(),null);
                    // The caller is tagged with the string VehicleActivity, and the vehicle
                    // travels as a JSON string.
                    LlegalResultActivity.push(mContent, LlegalResultActivity.class,
                            "VehicleActivity", new Gson().toJson(carIiengsVo_pst));
                }
            });
        }
    }


    private void showNodata() {

    }

}
