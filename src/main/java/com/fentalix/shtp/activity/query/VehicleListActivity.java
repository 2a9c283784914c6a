/*
 * Shows the signed-in user's vehicles in a sectioned list, and a tap on a vehicle runs a violation
 * query for it. On start it posts the user's xm and sfzh values to fetch two vehicle lists. It
 * flattens them into title, owner and other rows in the shared mItems list and notifies the
 * adapter, which renders each row through a holder for its type. Tapping a vehicle sends its plate
 * details in a second request: a non-zero count opens the result screen with the query as JSON,
 * while a zero count or an error shows a toast. A separate text view opens the manual query screen
 * for any other car.
 */
package com.fentalix.shtp.activity.query;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Des3;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListActivity extends BaseActivity {
    private static final String TAG = "VehicleListActivity";
    private ListView mVehicleListView;
    private VehicleListAdapter mAdapter = null;
    /**
     * The adapter is built on this same list object, so updates must clear and refill it in place;
     * reassigning the field would leave the adapter showing the old rows.
     */
    private List<VehicleItem> mItems = new ArrayList<>();
    private TextView mOtherCarTv;

    /**
     * These constants double as the adapter's view-type ids, so they must stay within 0 to
     * getViewTypeCount() - 1, which is 0..2.
     */
    private static final int TYPE_TITLE = 0;    //标题
    private static final int TYPE_OWNER = 1;
    private static final int TYPE_OTHER = 2;

    /**
     * These hold the last lists received; a response whose list is null keeps the previous value,
     * which starts as an empty list.
     */
    private List<VehsBean> ownerCars = new ArrayList<>();
    private List<VehsBean> otherCars = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_list;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车违法信息查询");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The response handlers call mAdapter.notifyDataSetChanged(), so initViews must already
        // have created the adapter by the time a response arrives.
        queryVehList();
    }

    private void initViews() {
        mVehicleListView = (ListView) findViewById(R.id.vehicle_lv);
        mAdapter = new VehicleListAdapter(mContent, mItems);
        mVehicleListView.setAdapter(mAdapter);

        mOtherCarTv = (TextView)findViewById(R.id.query_other_car);
        mOtherCarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueryVehicleIllegalActivity.push(mContent, QueryVehicleIllegalActivity.class);
            }
        });
    }

    /**
     * 查询车辆列表
     */
    private void queryVehList() {
        // The request body carries the user's xm and sfzh values under these keys, encoded by
        // NetworkClient.getBodyString.
        Map<String,String> map = new HashMap<>();
        map.put("xm", UserManager.getInstance().getXm());
        map.put("sfzh", UserManager.getInstance().getZjhm());
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                // A response that Gson turns into null falls through to transformData(null, null),
                // so the list still gets its header rows.
                VehicleVo vo = new Gson().fromJson(response, VehicleVo.class);
                if (vo != null) {
                    if(vo.getVehglList() != null) {
                        ownerCars = vo.getVehglList();
                    }
                    if(vo.getVehbdList() != null) {
                        otherCars = vo.getVehbdList();
                    }
                    // The fields are passed rather than vo's getters, so a section missing from
                    // this response reuses the lists already held.
                    transformData(ownerCars, otherCars);
                    return;
                }
                transformData(null, null);
            }

            @Override
            public void failure(String errMsg) {
                Utils.showToast(mContent, errMsg);
                // After the error toast the list is still rebuilt, so the user sees the owner
                // header and the no-bound-car row instead of a blank screen.
                transformData(null, null);
            }
        });
        // The request is enqueued rather than run inline; the list changes only when one of the
        // two callbacks above runs.
        NetworkClient.getAPI().getVehicle(NetworkClient.getBodyString(map)).enqueue(callback.callCallback);
    }

    /**
     * 处理数据
     */
    private void transformData(List<VehsBean> ownerCars, List<VehsBean> otherCars) {
        // The rows come out in display order. For 2 owner cars and 1 other car this gives owner
        // title, owner, owner, other title, other: 5 rows. With no cars at all it gives the owner
        // title plus the no-bound-car row: 2 rows.
        List<VehicleItem> list = new ArrayList<>();
        VehicleItem header1 = new VehicleItem();
        header1.setType(TYPE_TITLE);
        header1.setValue(getString(R.string.owner_car));
        list.add(header1);
        if(ownerCars != null && ownerCars.size()>0) {
            for (VehsBean bean : ownerCars) {
                VehicleItem item = new VehicleItem();
                item.setType(TYPE_OWNER);
                item.setValue(bean);
                list.add(item);
            }
        }else{
            //无绑定车辆
            VehicleItem item = new VehicleItem();
            // The placeholder is a title-typed row; getView tells it apart from real headers only
            // by comparing its text with R.string.bind_no_car.
            item.setType(TYPE_TITLE);
            item.setValue(getString(R.string.bind_no_car));
            list.add(item);
        }
        // The other-cars header is added only when there is at least one other car, so that
        // section vanishes entirely when empty.
        if(otherCars != null && otherCars.size()>0) {
            //其它车辆
            VehicleItem header2 = new VehicleItem();
            header2.setType(TYPE_TITLE);
            header2.setValue(getString(R.string.other_car));
            list.add(header2);
            for (VehsBean bean : otherCars) {
                VehicleItem item = new VehicleItem();
                item.setType(TYPE_OTHER);
                item.setValue(bean);
                list.add(item);
            }
        }
        if(list != null && list.size()>=0) {
            // Clearing and refilling keeps the list object the adapter holds, and
            // notifyDataSetChanged then makes the ListView re-query getCount and getView.
            mItems.clear();
            mItems.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击车辆，进入违法查询结果页
     */
    private void startIllegalResult(VehsBean bean){
        // The user's phone is passed through Des3.encode with the user's key and salt before it
        // goes into the query object; the raw value is not sent from here.
        String phone = Des3.encode(UserManager.getInstance().getPhone(),UserManager.getInstance().getKey(),UserManager.getInstance().getSalt());
        CarIiengsVo_pst carIiengsVo = new CarIiengsVo_pst(bean.getHphm(), bean.getHpzl(),bean.getHpzlstr(),bean.getFdjh6(), phone);
        showLoading();
        Map<String, String> maps = new HashMap<String, String>();
        // The yzm value is read back from the query object, not from the bean, while the plate
        // fields come from the bean's hphm, hpzl and fdjh6.
        maps.put("yzm", carIiengsVo.getYzm());
        maps.put("hphm", carIiengsVo.getHphm());
        maps.put("hpzl", carIiengsVo.getHpzl());
        maps.put("fdjh6", carIiengsVo.getFdjh6());
        // sjlx is fixed at "1" and only page 1 is requested, so this call checks the count and
        // does not page through results.
        maps.put("sjlx", "1");
        maps.put("pageNo", "1");

        String params = NetworkClient.getBodyString(maps);
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String response) {
                // Both callbacks close the loading indicator opened before the request, so it is
                // dismissed whether the call succeeds or fails.
                closeLoading();
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    // Code 0 means the query ran. The count is compared as text: "0" shows the
                    // no-result toast, and any other value, such as "3", opens the result screen
                    // with the query object as JSON under "vehicle_illegal".
                    int code = json.getInt("code");
                    if (code == 0) {
                        String count = json.getString("count");
                        if("0".equals(count)) {
                            Utils.showToast(mContent, getString(R.string.no_illegal_result));
                        }else{
                            IllegalResultActivity.push(mContent, IllegalResultActivity.class, "vehicle_illegal", new Gson().toJson(carIiengsVo));
                        }
                    } else {
                        // A non-zero code shows the server's msg only when it is non-empty; an
                        // empty msg leaves the tap with no visible feedback apart from the closed
                        // loader.
                        String msg = json.getString("msg");
                        if(!TextUtils.isEmpty(msg)) {
                            Utils.showToast(mContent, msg);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure or a missing "code", "count" or "msg" key lands here, and
                    // the user gets a generic failure message.
                    e.printStackTrace();
                    Utils.showToast(mContent, "查询失败，请稍后重试");
                }
            }

            @Override
            public void failure(String errMsg) {
                closeLoading();
                Utils.showToast(mContent, errMsg);
            }
        });
        NetworkClient.getAPI().vehVio(params).enqueue(callback.callCallback);
    }

    /**
     * Each holder caches one row's child views and is stored as the row view's tag, so recycled
     * rows skip the findViewById lookups.
     */
    public class ViewHolderTitle {
        public TextView title;
    }
    /**
     * The owner and other holders have the same fields over the same item layout; keeping separate
     * classes lets each row type cast its tag to its own holder.
     */
    public class ViewHolderOwner {
        public TextView ownerPlate;
        public Button ownerUnbindBtn;

        public RelativeLayout ownerStatusLay;
        public TextView ownerStatus;
        public RelativeLayout ownerTimeLay;
        public TextView ownerTime;
    }
    public class ViewHolderOther {
        public TextView otherPlate;
        public Button otherUnbindBtn;

        public RelativeLayout otherStatusLay;
        public TextView otherStatus;
        public RelativeLayout otherTimeLay;
        public TextView otherTime;
    }

    /**
     * The adapter reads the activity's mItems directly, so every change made in transformData is
     * visible after notifyDataSetChanged.
     */
    private class VehicleListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<VehicleItem> items;


        public VehicleListAdapter(Context context, List<VehicleItem> itemList) {
            mInflater = LayoutInflater.from(context);
            items = itemList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows rather than throwing.
            return items == null ? 0 : items.size();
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
            // Any unknown type is drawn as a title, which means getView will cast its value to
            // String.
            int type = items.get(position).getType();
            if (type == TYPE_TITLE) {
                return TYPE_TITLE;
            } else if (TYPE_OWNER == type) {
                return TYPE_OWNER;
            } else if (TYPE_OTHER == type) {
                return TYPE_OTHER;
            }else{
                return TYPE_TITLE;
            }
        }

        @Override
        public int getViewTypeCount() {
            // This must match the three row types; the ListView recycles a view only into a row of
            // the same type, so each getTag cast below matches its holder.
            return 3;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View converView = view;
            final VehicleItem item = items.get(i);
            int type = getItemViewType(i);

            ViewHolderTitle viewHolderTitle = null;
            ViewHolderOwner viewHolderOwner = null;
            ViewHolderOther viewHolderOther = null;

            // A view that is not recycled is inflated for its type, and its children are looked up
            // once and kept in the holder set as its tag.
            if (view == null) {
                switch (type) {
                    case TYPE_TITLE:
                        viewHolderTitle = new ViewHolderTitle();
                        converView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
                        viewHolderTitle.title = (TextView) converView.findViewById(R.id.title_tv);
                        converView.setTag(viewHolderTitle);

                        break;
                    case TYPE_OWNER:
                        viewHolderOwner = new ViewHolderOwner();
                        converView = mInflater.inflate(R.layout.item_vehicle_bind_info, null);
                        viewHolderOwner.ownerPlate = (TextView) converView.findViewById(R.id.vehicle_num);
                        viewHolderOwner.ownerUnbindBtn = (Button) converView.findViewById(R.id.vehicle_unbind_btn);
                        viewHolderOwner.ownerStatusLay = (RelativeLayout) converView.findViewById(R.id.vehicle_status_layout);
                        viewHolderOwner.ownerStatus = (TextView) converView.findViewById(R.id.vehicle_state_tv);
                        viewHolderOwner.ownerTimeLay = (RelativeLayout) converView.findViewById(R.id.vehicle_time_layout);
                        viewHolderOwner.ownerTime = (TextView) converView.findViewById(R.id.vehicle_time_tv);
                        converView.setTag(viewHolderOwner);
                        break;
                    case TYPE_OTHER:
                        viewHolderOther = new ViewHolderOther();
                        converView = mInflater.inflate(R.layout.item_vehicle_bind_info, null);
                        viewHolderOther.otherPlate = (TextView) converView.findViewById(R.id.vehicle_num);
                        viewHolderOther.otherUnbindBtn = (Button) converView.findViewById(R.id.vehicle_unbind_btn);
                        viewHolderOther.otherStatusLay = (RelativeLayout) converView.findViewById(R.id.vehicle_status_layout);
                        viewHolderOther.otherStatus = (TextView) converView.findViewById(R.id.vehicle_state_tv);
                        viewHolderOther.otherTimeLay= (RelativeLayout) converView.findViewById(R.id.vehicle_time_layout);
                        viewHolderOther.otherTime = (TextView) converView.findViewById(R.id.vehicle_time_tv);
                        converView.setTag(viewHolderOther);
                        break;
                    default:
                        break;
                }
            }else{
                // A recycled view only ever comes from a row of the same type, so its tag is
                // already the matching holder.
                switch (type){
                    case TYPE_TITLE:
                        viewHolderTitle = (ViewHolderTitle)converView.getTag();
                        break;
                    case TYPE_OWNER:
                        viewHolderOwner = (ViewHolderOwner)converView.getTag();
                        break;
                    case TYPE_OTHER:
                        viewHolderOther = (ViewHolderOther)converView.getTag();
                        break;
                }
            }

            switch (type) {
                case TYPE_TITLE:
                    // The default header colours are set on every bind because a recycled title
                    // view may still carry the placeholder's white-and-black styling.
                    viewHolderTitle.title.setText((String)item.getValue());
                    viewHolderTitle.title.setBackgroundResource(R.color.window_bg);
                    viewHolderTitle.title.setTextColor(getResources().getColor(R.color.blue));
                    // The no-bound-car placeholder is matched by text and restyled with a white
                    // background and black text, so it reads as a message rather than a header.
                    if(getString(R.string.bind_no_car).equals(item.getValue())){
                        viewHolderTitle.title.setBackgroundResource(R.color.white);
                        viewHolderTitle.title.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case TYPE_OWNER:
                    final VehsBean itemOwner = (VehsBean) item.getValue();
                    viewHolderOwner.ownerPlate.setText(itemOwner.getHphm());
                    // The plate text colour is chosen by VehicleManager from the vehicle's hpzl
                    // value.
                    VehicleManager.getInstance().setPlateColor(viewHolderOwner.ownerPlate, itemOwner.getHpzl());

                    // The unbind button is always hidden in this list, for both owner and other
                    // rows.
                    viewHolderOwner.ownerUnbindBtn.setVisibility(View.GONE);
                    // Visibility is set on both branches because a recycled row may still show the
                    // layout from an earlier vehicle.
                    if (!TextUtils.isEmpty(itemOwner.getZt())) {
                        viewHolderOwner.ownerStatusLay.setVisibility(View.VISIBLE);
                        viewHolderOwner.ownerStatus.setText(itemOwner.getZt());
                    } else {
                        viewHolderOwner.ownerStatusLay.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(itemOwner.getYxqz())) {
                        viewHolderOwner.ownerTimeLay.setVisibility(View.VISIBLE);
                        viewHolderOwner.ownerTime.setText(itemOwner.getYxqz());
                        // The colour is reset to black before the date check so a recycled row
                        // does not keep red text from an earlier vehicle.
                        viewHolderOwner.ownerTime.setTextColor(getResources().getColor(R.color.black));
                        // When DateUtil.isgetDate returns true for the yxqz value against today's
                        // date from getOnlyDate, the date is shown in red.
                        if (DateUtil.isgetDate(itemOwner.getYxqz(), DateUtil.getOnlyDate())) {
                            viewHolderOwner.ownerTime.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        viewHolderOwner.ownerTimeLay.setVisibility(View.GONE);
                    }
                    // The click listener is replaced on every bind, so a recycled row always
                    // queries the vehicle it currently shows.
                    converView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startIllegalResult(itemOwner);
                        }
                    });

                    break;
                case TYPE_OTHER:
                    // Other-car rows go through the same steps as owner rows; only the holder type
                    // differs.
                    final VehsBean itemOther = (VehsBean) item.getValue();
                    viewHolderOther.otherPlate.setText(itemOther.getHphm());
                    VehicleManager.getInstance().setPlateColor(viewHolderOther.otherPlate, itemOther.getHpzl());

                    viewHolderOther.otherUnbindBtn.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(itemOther.getZt())){
                        viewHolderOther.otherStatusLay.setVisibility(View.VISIBLE);
                        viewHolderOther.otherStatus.setText(itemOther.getZt());
                    }else{
                        viewHolderOther.otherStatusLay.setVisibility(View.GONE);
                    }
                    // The same show-or-hide and colour reset as the owner branch apply here, for
                    // the same recycling reason.
                    if(!TextUtils.isEmpty(itemOther.getYxqz())){
                        viewHolderOther.otherTimeLay.setVisibility(View.VISIBLE);
                        viewHolderOther.otherTime.setText(itemOther.getYxqz());
                        viewHolderOther.otherTime.setTextColor(getResources().getColor(R.color.black));
                        if(DateUtil.isgetDate(itemOther.getYxqz(), DateUtil.getOnlyDate())){
                            viewHolderOther.otherTime.setTextColor(getResources().getColor(R.color.red));
                        }
                    }else{
                        viewHolderOther.otherTimeLay.setVisibility(View.GONE);
                    }
                    // As with owner rows, tapping starts the violation query for the bean bound at
                    // this position.
                    converView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startIllegalResult(itemOther);
                        }
                    });
                    break;
            }
            // Every row returns the inflated or recycled view; the default branch above never runs
            // for the three known types.
            return converView;
        }
    }
}
