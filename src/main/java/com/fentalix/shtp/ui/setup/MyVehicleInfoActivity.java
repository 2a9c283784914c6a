/*
 * Shows the user's vehicles in two sections and lets the user act on them. On each start,
 * queryVehList posts the "xm" and "sfzh" values from AppSingleton and keeps the two lists from the
 * VehicleVo reply in ownerCars and otherCars. transformData then flattens both lists into mItems,
 * the same list that VehicleListAdapter draws. The button on a first-section row opens a
 * bind-history screen. Second-section rows can be unbound after a confirm dialog, which calls
 * deleteVehicle, prunes otherCars locally and rebuilds mItems. Tapping any vehicle row calls
 * startIllegalResult, which opens the result screen only when the server's count is not "0".
 */
package com.fentalix.shtp.ui.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.ui.login.NoticeActivity;
import com.fentalix.shtp.ui.query.IllegalResultActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VehicleItem;
import com.fentalix.shtp.vo.VehicleVo;
import com.fentalix.shtp.vo.VehsBean;
import com.fentalix.shtp.vo.vo_pst.CarIiengsVo_pst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 机动车绑定信息
 */
public class MyVehicleInfoActivity extends BaseActivity{
    private static final String TAG = "MyVehicleInfoActivity";

    private ListView mVehicleListView;
    private Button mBindVehicleBtn;

    /**
     * These row kinds are stored in VehicleItem.type and are also the adapter's view-type ids, so
     * they must stay 0, 1 and 2 to fit the 3 returned by getViewTypeCount.
     */
    private static final int TYPE_TITLE = 0;//标题
    private static final int TYPE_OWNER = 1;//自己
    private static final int TYPE_OTHER = 2;//其他

    private VehicleListAdapter mAdapter = null;
    /**
     * The adapter holds this same list by reference, so transformData clears and refills it
     * instead of replacing it, and notifyDataSetChanged then shows the new rows.
     */
    private List<VehicleItem> mItems = new ArrayList<VehicleItem>();
    /**
     * These hold the last lists received from the server. deleteVehicle edits otherCars in place,
     * and a reply that lacks a list leaves the earlier list here.
     */
    private List<VehsBean> ownerCars = new ArrayList<VehsBean>();
    private List<VehsBean> otherCars = new ArrayList<VehsBean>();

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_vehicle_info);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车简要信息");
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying in onStart rather than once at creation refetches the lists each time the
        // screen comes back into view, for example after returning from the screen opened by
        // mBindVehicleBtn.
        queryVehList();
    }

    private void initViews(){
        mVehicleListView = (ListView) findViewById(R.id.vehicle_lv);
        mAdapter = new VehicleListAdapter(mContent,mItems);
        mVehicleListView.setAdapter(mAdapter);
        mBindVehicleBtn = (Button) findViewById(R.id.bind_vehicle_btn);
        // The click only opens NoticeActivity with the "vehicle_bind" key; the list itself is
        // refreshed only by the next onStart.
        mBindVehicleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeActivity.push(mContent, NoticeActivity.class,"vehicle_bind","");
            }
        });
    }

    /**
     * 查询车辆列表
     */
    private void queryVehList(){
        // The body is the "xm" and "sfzh" pair from AppSingleton, turned into the call body by
        // NetworkClient.getBodyString; unlike the other two requests, this one shows no loading
        // indicator.
        Map<String,String> map = new HashMap<>();
        map.put("xm", AppSingleton.getXm());//姓名
        map.put("sfzh", AppSingleton.getZjhm());//身份证号
        Call<ResponseBody> call = NetworkClient.getAPI().getVehicle(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                // Gson returns null for an empty body, which lands in the toast branch. A list
                // missing from the reply keeps whatever ownerCars or otherCars already held, so
                // that section is drawn from the earlier list.
                VehicleVo vehicleVo = new Gson().fromJson(body,VehicleVo.class);
                if (vehicleVo==null){
                    Utils.showToast(mContent, "获取数据失败");
                }else {
                    if (vehicleVo.getVehglList()!=null){
                        ownerCars = vehicleVo.getVehglList();
                    }
                    if (vehicleVo.getVehbdList()!=null){
                        otherCars = vehicleVo.getVehbdList();
                    }
                    transformData(ownerCars, otherCars);
                }
            }
            @Override
            public void failure(String body) {
                // The failure text from BaseCallCallback is shown as is, and the list keeps its
                // current rows.
                Utils.showToast(mContent, body);
            }
        }).callCallback);
    }



    /**
     * 处理数据
     * @param ownerCars
     * @param otherCars
     */
    private void transformData(List<VehsBean> ownerCars,List<VehsBean> otherCars){
        // Rows are built in a fixed order: the owner_car heading, then one TYPE_OWNER row per own
        // vehicle or a bind_no_car placeholder, then the other_car heading, then TYPE_OTHER rows
        // or the placeholder. Example: two own vehicles and none bound give five rows: heading,
        // own, own, heading, placeholder.
        List<VehicleItem> tempItems = new ArrayList<>();
        VehicleItem title = new VehicleItem();
        title.setType(TYPE_TITLE);
        title.setValue(getString(R.string.owner_car));
        tempItems.add(title);
        if (ownerCars==null||ownerCars.size()<=0){
            // The empty-section placeholder is a TYPE_TITLE row, and getView tells it apart from a
            // real heading only by comparing its text with bind_no_car.
            VehicleItem state = new VehicleItem();
            state.setType(TYPE_TITLE);
            state.setValue(getString(R.string.bind_no_car));
            tempItems.add(state);
        }else {
            for (VehsBean item : ownerCars){
                VehicleItem vehicle = new VehicleItem();
                vehicle.setType(TYPE_OWNER);
                vehicle.setValue(item);
                tempItems.add(vehicle);
            }
        }
        title = new VehicleItem();
        title.setType(TYPE_TITLE);
        title.setValue(getString(R.string.other_car));
        tempItems.add(title);
        if (otherCars==null||otherCars.size()<=0){
            VehicleItem state = new VehicleItem();
            state.setType(TYPE_TITLE);
            state.setValue(getString(R.string.bind_no_car));
            tempItems.add(state);
        }else {
            for (VehsBean item : otherCars){
                VehicleItem vehicle = new VehicleItem();
                vehicle.setType(TYPE_OTHER);
                vehicle.setValue(item);
                tempItems.add(vehicle);
            }
        }
        // By this point tempItems has at least four rows, two headings plus a vehicle or
        // placeholder under each, so the list shown is never empty.
        mItems.clear();
        if (tempItems!=null&&tempItems.size()>=0){
            mItems.addAll(tempItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 解除绑定
     */
    private void deleteVehicle(final VehicleItem item){
        // The item must wrap a VehsBean. Only second-section rows reach here, through the confirm
        // dialog set up in getView.
        final VehsBean other = (VehsBean) item.getValue();
        showLoading();
        Map<String,String> map = new HashMap<>();
        map.put("xm", AppSingleton.getXm());//姓名
        map.put("sfzh", AppSingleton.getZjhm());//身份证号
        // The unbind request sends "hphm", "hpzl" and the getFdjh6 value under the key "fdjh",
        // along with the user's "xm" and "sfzh".
        map.put("hphm", other.getHphm());//号牌号码
        map.put("hpzl", other.getHpzl());//号牌种类
        map.put("fdjh", other.getFdjh6());//发动机号
        Call<ResponseBody> call = NetworkClient.getAPI().relieveVehicle(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                closeLoading();
                Utils.showToast(mContent,getString(R.string.unbind_vehicle_success));
                // Local pruning matches on getHphm alone and removes every entry with that value.
                // The i-- steps back after each removal so that the element shifted into slot i is
                // checked too. With [A, B, A] and A unbound: at i=0 A is removed and i returns to
                // 0, B stays, then at i=1 the second A is removed, leaving [B].
                for (int i = 0; i < otherCars.size(); i++) {
                    VehsBean vehicle = otherCars.get(i);
                    if (other.getHphm().equals(vehicle.getHphm())){
                        otherCars.remove(i--);
                    }
                }
                // The screen is rebuilt from the local lists without a new query, so the first
                // section is redrawn from ownerCars unchanged.
                transformData(ownerCars, otherCars);
            }
            @Override
            public void failure(String body) {
                closeLoading();
                Utils.showToast(mContent, body);
            }
        }).callCallback);
    }

    /**
     * 机动车 违法校验和详情
     */
    private void startIllegalResult(VehsBean item ) {
        // The "yzm" value is the phone number from AppSingleton passed through Des3.encode with
        // the singleton's key and salt.
        String yzm = Des3.encode(AppSingleton.getPhone(), AppSingleton.getInstance().getKey(), AppSingleton.getInstance().getSalt());
        // carIiengsVo is final because the callback reads it and serializes it as the extra for
        // IllegalResultActivity, so the result screen gets the same plate fields and encoded value
        // sent here.
        final CarIiengsVo_pst carIiengsVo = new CarIiengsVo_pst(item.getHphm(), item.getHpzl(),item.getHpzlstr(), item.getFdjh6(), yzm);
        showLoading();
        Map<String,String> map = new HashMap<>();
        map.put("yzm", carIiengsVo.getYzm());//验证码
        map.put("hphm", carIiengsVo.getHphm());//号牌号码
        map.put("hpzl", carIiengsVo.getHpzl());//号牌种类
        map.put("fdjh6", carIiengsVo.getFdjh6());//发动机号后六位
        // "sjlx" and "pageNo" are both fixed at "1", and the reply is used only to read its
        // "count".
        map.put("sjlx", "1");
        map.put("pageNo", "1");//页码
        Call<ResponseBody> call = NetworkClient.getAPI().vehVio(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                closeLoading();
                try {
                    JSONObject jo = new JSONObject(body);
                    // getString throws JSONException when "count" is absent, which leads to the
                    // query_error toast. The check compares strings, so only the exact text "0"
                    // counts as no results.
                    String count = jo.getString("count");//返回结果条数
                    if ("0".equals(count)){
                        Utils.showToast(mContent, getString(R.string.no_illegal_result));
                    }else {
                        IllegalResultActivity.push(mContent,IllegalResultActivity.class,TAG,new Gson().toJson(carIiengsVo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, getString(R.string.query_error));
                }
            }
            @Override
            public void failure(String body) {
                closeLoading();
                Utils.showToast(mContent, body);
            }
        }).callCallback);
    }


    /**
     * Each holder caches a row's child views in the row's tag so that a recycled row skips
     * findViewById; each holder class pairs with one view type.
     */
    public class ViewHolderTitle {
        public TextView title;
    }

    /**
     * The owner and other holders have the same fields over the same item_vehicle_bind_info layout
     * and differ only in how getView fills them and what their button does.
     */
    public class ViewHolderOwner {
        public TextView ownerPlate,ownerState,ownerTime;
        public Button ownerUnbindBtn;
    }

    public class ViewHolderOther {
        public TextView otherPlate,otherState,otherTime;
        public Button otherUnbindBtn;
    }

    /**
     * The adapter reads the activity's mItems list directly and calls back into the activity for
     * strings, colors, queries, bind history and unbinding.
     */
    private class VehicleListAdapter extends BaseAdapter {
        private LayoutInflater mInflater  = null;
        private List<VehicleItem> items;

        public VehicleListAdapter(Context context, List<VehicleItem> items) {
            mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return items ==null?0: items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than the three constants falls through to 0 and is drawn as a title
            // row.
            int ItemViewType = 0;
            VehicleItem item = items.get(position);
            int type = item.getType();
            switch (type){
                case TYPE_TITLE:
                    ItemViewType = 0;
                    break;
                case TYPE_OWNER:
                    ItemViewType = 1;
                    break;
                case TYPE_OTHER:
                    ItemViewType = 2;
                    break;
            }
            return ItemViewType;
        }

        @Override
        public int getViewTypeCount() {
            // This must match the number of distinct getItemViewType values, so that ListView only
            // passes back a convertView created for the same type and the getTag casts below hold.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolderTitle holderTitle = null;
            ViewHolderOwner holderOwner = null;
            ViewHolderOther holderOther = null;
            final VehicleItem item = items.get(position);
            final int viewType = getItemViewType(position);
            if (convertView==null) {
                switch (viewType){
                    case TYPE_TITLE:
                        holderTitle = new ViewHolderTitle();
                        convertView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
                        holderTitle.title = (TextView) convertView.findViewById(R.id.title_tv);
                        convertView.setTag(holderTitle);
                        break;
                    case TYPE_OWNER:
                        holderOwner = new ViewHolderOwner();
                        convertView = mInflater.inflate(R.layout.item_vehicle_bind_info, null);
                        holderOwner.ownerPlate = (TextView) convertView.findViewById(R.id.vehicle_num);
                        holderOwner.ownerUnbindBtn = (Button) convertView.findViewById(R.id.vehicle_unbind_btn);
                        holderOwner.ownerState = (TextView) convertView.findViewById(R.id.vehicle_state_tv);
                        holderOwner.ownerTime = (TextView) convertView.findViewById(R.id.vehicle_time_tv);
                        convertView.setTag(holderOwner);
                        break;
                    case TYPE_OTHER:
                        holderOther = new ViewHolderOther();
                        convertView = mInflater.inflate(R.layout.item_vehicle_bind_info, null);
                        holderOther.otherPlate = (TextView) convertView.findViewById(R.id.vehicle_num);
                        holderOther.otherUnbindBtn = (Button) convertView.findViewById(R.id.vehicle_unbind_btn);
                        holderOther.otherState = (TextView) convertView.findViewById(R.id.vehicle_state_tv);
                        holderOther.otherTime = (TextView) convertView.findViewById(R.id.vehicle_time_tv);
                        convertView.setTag(holderOther);
                        break;
                }
            } else {
                switch (viewType){
                    case TYPE_TITLE:
                        holderTitle = (ViewHolderTitle)convertView.getTag();
                        break;
                    case TYPE_OWNER:
                        holderOwner = (ViewHolderOwner)convertView.getTag();
                        break;
                    case TYPE_OTHER:
                        holderOther = (ViewHolderOther)convertView.getTag();
                        break;
                }
            }
            switch (viewType){
                case TYPE_TITLE:
                    //标题
                    holderTitle.title.setText((String) item.getValue());
                    // Colors are set on every bind, before the placeholder check, because a
                    // recycled title row may have last shown the placeholder's white-and-black
                    // style.
                    holderTitle.title.setBackgroundResource(R.color.info_query_bg);
                    holderTitle.title.setTextColor(getResources().getColor(R.color.blue));
                    if (getString(R.string.bind_no_car).equals(item.getValue())){
                        holderTitle.title.setBackgroundResource(R.color.white);
                        holderTitle.title.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case TYPE_OWNER:
                    //本人车辆
                    final VehsBean itemOwner = (VehsBean) item.getValue();
                    holderOwner.ownerPlate.setText(itemOwner.getHphm());
                    VehicleManager.getInstance().setPlateColor(holderOwner.ownerPlate, itemOwner.getHpzl());
                    // On an owner row the button shows the getBdnum count through the
                    // bind_people_num format and opens the bind history rather than unbinding,
                    // even though it reuses the unbind button id.
                    holderOwner.ownerUnbindBtn.setText(String.format(getString(R.string.bind_people_num), itemOwner.getBdnum()));
                    holderOwner.ownerState.setText(itemOwner.getZt());
                    holderOwner.ownerTime.setText(itemOwner.getYxqz());
                    // Resetting to black on every bind keeps a recycled row from carrying red over
                    // from another vehicle. The text turns red only when DateUtil.isgetDate
                    // returns true for getYxqz and the date from getOnlyDate.
                    holderOwner.ownerTime.setTextColor(getResources().getColor(R.color.black));
                    //设置到期颜色改变
                    if (DateUtil.isgetDate(itemOwner.getYxqz(),DateUtil.getOnlyDate())){
                        holderOwner.ownerTime.setTextColor(getResources().getColor(R.color.red));
                    }
                    //点击进行信息查询
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startIllegalResult(itemOwner);
                        }
                    });
                    //绑定记录
                    holderOwner.ownerUnbindBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TYPE_OWNER==item.getType()){
                                // The history screen receives "hphm", "hpzl" and the getFdjh6
                                // value under "fdjh" as a JSON map, with "绑定记录" as its title
                                // argument.
                                Map<String,String> map = new HashMap<>();
                                map.put("hphm", itemOwner.getHphm());
                                map.put("hpzl", itemOwner.getHpzl());
                                map.put("fdjh", itemOwner.getFdjh6());
                                MyBindHistoryActivity.push(mContent, MyBindHistoryActivity.class, "绑定记录",new Gson().toJson(map));
                            }
                        }
                    });
                    break;
                case TYPE_OTHER:
                    //已绑定车辆
                    final VehsBean itemOther = (VehsBean) item.getValue();
                    holderOther.otherPlate.setText(itemOther.getHphm());
                    VehicleManager.getInstance().setPlateColor(holderOther.otherPlate, itemOther.getHpzl());
                    // Second-section rows reuse the same layout, but their button is labeled
                    // unbind_vehicle and starts unbinding.
                    holderOther.otherUnbindBtn.setText(getString(R.string.unbind_vehicle));
                    holderOther.otherState.setText(itemOther.getZt());
                    holderOther.otherTime.setText(itemOther.getYxqz());
                    holderOther.otherTime.setTextColor(getResources().getColor(R.color.black));
                    //设置到期颜色改变
                    if (DateUtil.isgetDate(itemOther.getYxqz(),DateUtil.getOnlyDate())){
                        holderOther.otherTime.setTextColor(getResources().getColor(R.color.red));
                    }
                    //点击进行信息查询
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startIllegalResult(itemOther);
                        }
                    });
                    //解绑
                    holderOther.otherUnbindBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TYPE_OTHER==item.getType()){
                                // deleteVehicle runs only from the listener passed to
                                // AlertDialogUtil.showDialog with the is_unbind text, and it
                                // receives the whole VehicleItem rather than just the VehsBean.
                                new AlertDialogUtil(mContent).showDialog(getString(R.string.is_unbind),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        deleteVehicle(item);
                                    }
                                });
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }
    }
}
