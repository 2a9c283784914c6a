/*
 * Shows the signed-in user's vehicles in two sections and opens the violation details for the one
 * tapped. On each onStart the activity posts the user's name and ID number to the vehicle
 * endpoint. It flattens the two returned lists into one list of VehicleItem rows with section
 * headers and placeholder rows, and the inner adapter renders that list because it shares mItems.
 * Tapping a vehicle row calls queryIllegalRecord with "1" or "0" by section. A result with a count
 * above zero opens VehicleillegalPayActivity with a semicolon-joined vehicle string and the
 * response re-serialized as JSON.
 */
package com.fentalix.shtp.ui.illegalhandle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fentalix.shtp.listener.NoDoubleClickListener;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.login.NoticeActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VehIllegalPayVo;
import com.fentalix.shtp.vo.VehicleItem;
import com.fentalix.shtp.vo.VehicleVo;
import com.fentalix.shtp.vo.VehsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VehicleillegalHandleActivity
        extends BaseActivity {

    private static final String TAG = "VehicleillegalHandleActivity";

    private ListView mIllegalListView;
    private Button mBindVehicleBtn;

    private VehicleListAdapter mAdapter = null;
    /**
     * The adapter holds this same list object by reference, so transformData replaces its contents
     * in place; assigning a new list to the field would leave the adapter showing the old rows.
     */
    private List<VehicleItem> mItems = new ArrayList<VehicleItem>();


    /**
     * Row kinds stored in VehicleItem.type. They double as adapter view types, so they must stay
     * within 0..2 to agree with getViewTypeCount returning 3.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_OWNER = 1;
    private static final int TYPE_OTHER = 2;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_vehicle_illegal_handle);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        initActionById(getWindow().getDecorView());
        setToobar_title("违法处理");
        initViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying here rather than in onAfterCreate reloads the list each time the screen becomes
        // visible again, for example after returning from the bind screen opened by the button.
        queryVehList();
    }

    private void initViews() {
        mIllegalListView = (ListView) findViewById(R.id.illegal_lv);
        mAdapter = new VehicleListAdapter(mContent, mItems);
        mIllegalListView.setAdapter(mAdapter);

        mBindVehicleBtn = (Button) findViewById(R.id.bind_vehicle_btn);
        mBindVehicleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NoticeActivity with the "vehicle_bind" key and an empty second argument;
                // the list picks up changes through the onStart reload, not through a result.
                NoticeActivity.push(mContent, NoticeActivity.class, "vehicle_bind", "");
            }
        });
    }

    /**
     * 获取机动车列表
     */
    private void queryVehList() {

        // The body is built from this raw map by NetworkClient.getBodyString; xm and sfzh carry
        // the name and ID number held in AppSingleton.
        Map map = new HashMap();
        map.put("xm", AppSingleton.getXm());
        map.put("sfzh", AppSingleton.getZjhm());
        Call<ResponseBody> call = NetworkClient.getAPI().getVehicle(
                NetworkClient.getBodyString(map));
        BaseCallCallback callCallback = new BaseCallCallback(mContent,
                new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String object) {
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, which is the case the null check
                        // below turns into a failure toast.
                        VehicleVo vo = gson.fromJson(object, VehicleVo.class);
                        if (vo == null) {
                            Utils.showToast(mContent, "获取数据失败");
                        } else {
                            // Missing lists become empty ones, so transformData emits its
                            // placeholder rows instead of vehicle rows for that section.
                            List<VehsBean> owners = new ArrayList<VehsBean>();
                            List<VehsBean> others = new ArrayList<VehsBean>();
                            if (vo.getVehglList() != null) {
                                owners = vo.getVehglList();
                            }
                            if (vo.getVehbdList() != null) {
                                others = vo.getVehbdList();
                            }
                            transformData(owners, others);
                        }
                    }

                    @Override
                    public void failure(String object) {
                        Utils.showToast(mContent, object);
                    }
                });
        call.enqueue(callCallback.callCallback);
    }

    /**
     * 整合数据，区分我的车和被查询车
     *
     * @param owners 我的车
     * @param others 被查询车
     */
    private void transformData(List<VehsBean> owners, List<VehsBean> others) {
        // Example: two owned vehicles and no queried ones give five rows: owner header, two
        // TYPE_OWNER rows, other header, and a bind_no_car placeholder.
        List<VehicleItem> items = new ArrayList<VehicleItem>();

        VehicleItem ownerTitle = new VehicleItem();
        ownerTitle.setType(TYPE_TITLE);
        ownerTitle.setValue(getString(R.string.owner_car));

        items.add(ownerTitle);

        if (owners != null && owners.size() > 0) {
            VehicleItem ownerCar;
            for (VehsBean item : owners) {
                ownerCar = new VehicleItem();
                ownerCar.setType(TYPE_OWNER);
                ownerCar.setValue(item);

                items.add(ownerCar);
            }

        } else {
            // The placeholder is typed as a title, so no click listener is attached to it, and
            // getView tells it apart from a real header only by comparing its text with
            // bind_no_car.
            VehicleItem ownerNo = new VehicleItem();
            ownerNo.setType(TYPE_TITLE);
            ownerNo.setValue(getString(R.string.bind_no_car));

            items.add(ownerNo);
        }

        VehicleItem otherTitle = new VehicleItem();
        otherTitle.setType(TYPE_TITLE);
        otherTitle.setValue(getString(R.string.other_car));

        items.add(otherTitle);

        if (others != null && others.size() > 0) {
            VehicleItem otherCar;
            for (VehsBean item : others) {
                otherCar = new VehicleItem();
                otherCar.setType(TYPE_OTHER);
                otherCar.setValue(item);

                items.add(otherCar);
            }
        } else {
            VehicleItem otherNo = new VehicleItem();
            otherNo.setType(TYPE_TITLE);
            otherNo.setValue(getString(R.string.bind_no_car));

            items.add(otherNo);
        }

        // Both headers are always added above, so on every successful load the shared list is
        // swapped and the ListView redrawn.
        if (items.size() > 0) {
            mItems.clear();
            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 违法记录查询
     *
     * @param vehsBean 车辆
     * @param isbd     "1" 我的车，"0" 被查询车
     */
    private void queryIllegalRecord(final VehsBean vehsBean, String isbd) {
        // 正常车，违法提示查询无违法
        if ("正常".equals(vehsBean.getZt())) {
            Utils.showToast(mContent, getString(R.string.tips_vehicle_not_need_handle));
            return;
        }
        // showLoading is paired with closeLoading in both callback branches; the early return
        // above happens before it, so no spinner is opened for normal vehicles.
        showLoading();
        Map map = new HashMap();
        // The caller is identified by phone and ID number and the vehicle by plate number, plate
        // type and fdjh6; pageNo is fixed at 1, so only the first page is requested here.
        map.put("sjhm", AppSingleton.getPhone());
        map.put("sfzh", AppSingleton.getZjhm());
        map.put("hphm", vehsBean.getHphm());
        map.put("hpzl", vehsBean.getHpzl());
        map.put("fdjh6", vehsBean.getFdjh6());
        map.put("isbd", isbd);
        map.put("pageNo", 1);
        // Copied into a final local so the anonymous callback can read it and append it as the
        // last field of the string passed on.
        final String params = isbd;
        Call<ResponseBody> call = NetworkClient.getAPI().drvSur(
                NetworkClient.getBodyString(map));
        BaseCallCallback callCallback = new BaseCallCallback(mContent,
                new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String object) {
                        closeLoading();
                        Gson gson = new Gson();
                        VehIllegalPayVo vehIllegalVo = gson.fromJson(object, VehIllegalPayVo.class);
                        if (vehIllegalVo == null) {
                            Utils.showToast(mContent, "获取数据失败");
                        } else {
                            // Any server message is shown regardless of count, so a message with
                            // records both toasts and opens the pay screen.
                            if (!TextUtils.isEmpty(vehIllegalVo.getMsg())) {
                                Utils.showToast(mContent, vehIllegalVo.getMsg());
                            }
                            if (vehIllegalVo.getCount() > 0) {
                                StringBuffer params2 = new StringBuffer();
                                // Example: plate AB123, type label L, type code 02, fdjh6 654321
                                // and isbd "1" give "AB123;L;02;654321;1".
                                params2.append(vehsBean.getHphm()).append(";").append(vehsBean.getHpzlstr()).append(";").append(vehsBean.getHpzl()).append(";").append(vehsBean.getFdjh6()).append(";").append(params);
                                VehicleillegalPayActivity.push(mContent, VehicleillegalPayActivity.class, params2.toString(), gson.toJson(vehIllegalVo));
                            } else if (TextUtils.isEmpty(vehIllegalVo.getMsg())) {
                                Utils.showToast(mContent, getString(R.string.query_not_result));
                            }
                        }

                    }

                    @Override
                    public void failure(String object) {
                        closeLoading();
                        Utils.showToast(mContent, object);
                    }
                });
        call.enqueue(callCallback.callCallback);
    }

    private void sort(List<VehIllegalPayVo.ViosBean> mList) {
        Collections.sort(mList, new Comparator<VehIllegalPayVo.ViosBean>() {
            @Override
            public int compare(VehIllegalPayVo.ViosBean lhs, VehIllegalPayVo.ViosBean rhs) {
                int lhsZt = Integer.valueOf(lhs.getZt());
                int rhsZt = Integer.valueOf(rhs.getZt());
                return lhsZt > rhsZt ? 1 : (lhsZt == rhsZt ? 0 : -1);
            }
        });
    }

    /**
     * Renders the activity's mItems through three row layouts chosen by VehicleItem.type, and
     * wires the row clicks that start violation queries.
     */
    private class VehicleListAdapter
            extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<VehicleItem> items;

        public VehicleListAdapter(Context context, List<VehicleItem> items) {
            mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps the stored row type straight onto the view type; a type outside 0..2 falls through
         * to 0 and is bound as a title.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            VehicleItem item = items.get(position);
            int type = item.getType();

            switch (type) {
                case TYPE_TITLE:
                    viewType = TYPE_TITLE;
                    break;
                case TYPE_OWNER:
                    viewType = TYPE_OWNER;
                    break;
                case TYPE_OTHER:
                    viewType = TYPE_OTHER;
                    break;
            }

            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of view types above, since ListView keeps recycled views
            // separately per type and getView relies on that for its tag casts.
            return 3;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolderTitle viewHolderTitle = null;
            ViewHolderOwner viewHolderOwner = null;
            ViewHolderOther viewHolderOther = null;
            final VehicleItem item = items.get(position);
            int viewType = getItemViewType(position);

            if (contentView == null) {
                switch (viewType) {
                    case TYPE_TITLE:
                        viewHolderTitle = new ViewHolderTitle();
                        contentView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
                        viewHolderTitle.title = (TextView) contentView.findViewById(R.id.title_tv);

                        contentView.setTag(viewHolderTitle);
                        break;

                    case TYPE_OWNER:
                        viewHolderOwner = new ViewHolderOwner();
                        contentView = mInflater.inflate(R.layout.item_vehicle_illegal_info, null);
                        viewHolderOwner.ownerNum = (TextView) contentView.findViewById(R.id.vehicle_num);
                        viewHolderOwner.ownerState = (TextView) contentView.findViewById(R.id.vehicle_state_tv);

                        contentView.setTag(viewHolderOwner);
                        break;

                    case TYPE_OTHER:
                        viewHolderOther = new ViewHolderOther();
                        contentView = mInflater.inflate(R.layout.item_vehicle_illegal_info, null);
                        viewHolderOther.otherNum = (TextView) contentView.findViewById(R.id.vehicle_num);
                        viewHolderOther.otherState = (TextView) contentView.findViewById(R.id.vehicle_state_tv);

                        contentView.setTag(viewHolderOther);
                        break;
                }
            } else {
                // The cast matches because ListView only hands back a recycled view of the same
                // view type, whose tag was set to that holder class when it was inflated.
                switch (viewType) {
                    case TYPE_TITLE:
                        viewHolderTitle = (ViewHolderTitle) contentView.getTag();
                        break;
                    case TYPE_OWNER:
                        viewHolderOwner = (ViewHolderOwner) contentView.getTag();
                        break;
                    case TYPE_OTHER:
                        viewHolderOther = (ViewHolderOther) contentView.getTag();
                        break;
                }
            }

            switch (viewType) {
                case TYPE_TITLE:
                    viewHolderTitle.title.setText((String) item.getValue());
                    // Colours are reset on every bind because a recycled title view may still
                    // carry the white and black styling of a placeholder row.
                    viewHolderTitle.title.setBackgroundResource(R.color.info_query_bg);
                    viewHolderTitle.title.setTextColor(getResources().getColor(R.color.blue));

                    // Placeholder rows share TYPE_TITLE with real headers, so they are styled
                    // differently by matching their text.
                    if (getString(R.string.bind_no_car).equals(item.getValue())) {
                        viewHolderTitle.title.setBackgroundResource(R.color.white);
                        viewHolderTitle.title.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;

                case TYPE_OWNER:
                    final VehsBean itemOwner = (VehsBean) item.getValue();
                    viewHolderOwner.ownerNum.setText(itemOwner.getHphm());
                    // The plate type code is passed so VehicleManager can colour the plate number
                    // text.
                    VehicleManager.getInstance().setPlateColor(viewHolderOwner.ownerNum, itemOwner.getHpzl());
                    viewHolderOwner.ownerState.setText(itemOwner.getZt());

                    // A new listener is set on every bind so a recycled row always queries the
                    // vehicle it currently shows; taps arrive through onNoDoubleClick.
                    contentView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Owned vehicles send isbd "1".
                            queryIllegalRecord(itemOwner, OWNER);
                        }
                    });
                    break;

                case TYPE_OTHER:
                    final VehsBean itemOther = (VehsBean) item.getValue();
                    viewHolderOther.otherNum.setText(itemOther.getHphm());
                    VehicleManager.getInstance().setPlateColor(viewHolderOther.otherNum, itemOther.getHpzl());
                    viewHolderOther.otherState.setText(itemOther.getZt());

                    contentView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Queried vehicles send isbd "0".
                            queryIllegalRecord(itemOther, OTHER);
                        }
                    });
                    break;
            }

            return contentView;
        }
    }

    /**
     * Sent as the isbd request field and appended as the last field of the string handed to the
     * pay screen.
     */
    public final static String OWNER = "1";
    public final static String OTHER = "0";

    /**
     * Holders cache a row's views in its tag so findViewById runs only when a row is inflated.
     */
    public class ViewHolderTitle {
        public TextView title;
    }

    /**
     * Owner and other holders have the same fields but are separate classes, one for each view
     * type, matching the casts in getView.
     */
    public class ViewHolderOwner {
        public TextView ownerNum;
        public TextView ownerState;
    }

    public class ViewHolderOther {
        public TextView otherNum;
        public TextView otherState;
    }
}
