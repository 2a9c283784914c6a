/*
 * Loads the user's vehicles from the server and shows them in one list, split into the user's own
 * vehicles and vehicles bound from other people, then starts an illegal-record check when a
 * vehicle row is tapped. Each onResume requests the vehicles, and transformData flattens the two
 * returned lists into typed rows inside mItems, the list the adapter also holds. A tap on an
 * own-vehicle row goes to beforeQueryIllegal with OWNER. A tap on an other-person row first asks
 * for and saves the user's relationship if none is recorded, then continues with OTHER, which
 * requires identity verification before queryIllegalRecord runs. That query opens the payment
 * screen only when the server reports at least one record.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.listener.NoDoubleClickListener;
import com.fentalix.shtp.manager.IdentifyUserManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VehIllegalPayVo;
import com.fentalix.shtp.vo.VehicleItem;
import com.fentalix.shtp.vo.VehicleVo;
import com.fentalix.shtp.vo.VehsBean;
import com.fentalix.shtp.widget.CarOwnerGxDialog;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机动车违法受理
 */
public class VehicleillegalHandleActivity extends BaseActivity {
    private static final String TAG = "VehicleillegalHandleActivity";

    // 归属于本人
    public static final String OWNER = "1";
    // 其他人
    public static final String OTHER = "0";

    private ListView mIllegalListView;
    /**
     * These row types also serve as the adapter's view type ids, so they must stay in the range 0
     * to getViewTypeCount() - 1, which is 0..2.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_OWNER = 1;
    private static final int TYPE_OTHER = 2;

    private VehicleListAdapter mAdapter = null;
    /**
     * The adapter keeps this same list instance, so transformData clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<VehicleItem> mItems = new ArrayList<>();

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("机动车违法处理");
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_illegal_handle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in bindView reloads the list each time the screen comes back,
        // for example after returning from the payment screen, so server-side changes such as a
        // saved relationship show up.
        queryVehList();
    }

    private void initViews() {
        mIllegalListView = findViewById(R.id.illegal_lv);
        mAdapter = new VehicleListAdapter(mContent, mItems);
        mIllegalListView.setAdapter(mAdapter);
    }

    /**
     * 请求网络获取车辆的绑定车辆信息
     */
    private void queryVehList() {
        Map<String, Object> params = new HashMap<>();
        // The vehicle query is keyed by the user's name and ID number from UserManager.
        params.put("xm", UserManager.getInstance().getXm());
        params.put("sfzh", UserManager.getInstance().getZjhm());
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent,
                new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String body) {
                        // Gson returns null for an empty body, which the next check turns into a
                        // failure toast and leaves the current rows in place.
                        VehicleVo vehicleVo = new Gson().fromJson(body, VehicleVo.class);
                        if (null == vehicleVo) {
                            Utils.showToast(mContent, "获取数据失败");
                            return;
                        }

                        // Missing lists from the response are replaced by empty ones, so
                        // transformData shows the no-vehicle row instead of failing.
                        List<VehsBean> vehGlList = new ArrayList<>();
                        List<VehsBean> vehBdList = new ArrayList<>();

                        if (null != vehicleVo.getVehglList()) {
                            vehGlList = vehicleVo.getVehglList();
                        }
                        if (null != vehicleVo.getVehbdList()) {
                            vehBdList = vehicleVo.getVehbdList();
                        }
                        transformData(vehGlList, vehBdList);
                    }

                    @Override
                    public void failure(String errorMsg) {
                        Utils.showToast(mContent, errorMsg);
                        // On a network failure the list is still rebuilt with no vehicles, so it
                        // shows the own-vehicle header and the no-vehicle row rather than old
                        // data.
                        transformData(null, null);
                    }
                });
        NetworkClient.getAPI().getVehicle(NetworkClient.getBodyString(params))
                .enqueue(baseCallCallback.callCallback);
    }

    /**
     * Builds rows in display order: own header, own vehicles or a single no-vehicle title row,
     * then the other-vehicle header and rows only when that list is non-empty. Example: 2 own and
     * 1 other vehicle give 5 rows (title, owner, owner, title, other); no vehicles at all give 2
     * title rows.
     */
    private void transformData(List<VehsBean> vehGlList, List<VehsBean> vehBdList) {
        List<VehicleItem> items = new ArrayList<>();

        VehicleItem item0 = new VehicleItem();
        item0.setType(TYPE_TITLE);
        item0.setValue(getString(R.string.owner_car));
        items.add(item0);

        if (null != vehGlList && vehGlList.size() > 0) {
            for (VehsBean vehsBean : vehGlList) {
                VehicleItem item1 = new VehicleItem();
                item1.setType(TYPE_OWNER);
                item1.setValue(vehsBean);
                items.add(item1);
            }
        } else {
            VehicleItem vehicleItem = new VehicleItem();
            vehicleItem.setValue(getString(R.string.bind_no_car));
            vehicleItem.setType(TYPE_TITLE);
            items.add(vehicleItem);
        }

        if (null != vehBdList && vehBdList.size() > 0) {
            VehicleItem vehicleItem01 = new VehicleItem();
            vehicleItem01.setValue(getString(R.string.other_car));
            vehicleItem01.setType(TYPE_TITLE);
            items.add(vehicleItem01);

            for (VehsBean vehsBean : vehBdList) {
                VehicleItem item2 = new VehicleItem();
                item2.setType(TYPE_OTHER);
                item2.setValue(vehsBean);
                items.add(item2);
            }
        }

        if (items.size() > 0) {
            mItems.clear();
            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 本人归属显示弹框
     */
    private void showRelationDialog(final VehsBean vehsBean) {
        // The dialog can only be left through its callback because touching outside does not close
        // it.
        final CarOwnerGxDialog czgxDialog = new CarOwnerGxDialog(this);
        czgxDialog.setCanceledOnTouchOutside(false);
        czgxDialog.setListener(new CarOwnerGxDialog.OnClickFkListener() {
            @Override
            public void OnClickFk(final String yhgx) {
                showLoading();
                // The bean's id is sent as the record to update, and the chosen relationship goes
                // with it.
                updateYhgx(vehsBean.getId(), yhgx, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        // The relationship is stored on the bean in memory, so later taps on the
                        // same row skip the dialog until the next reload replaces the bean.
                        vehsBean.setYhgx(yhgx);
                        czgxDialog.dismiss();
                        // After a relationship is saved the vehicle is handled as another
                        // person's, the same as the OTHER path, so identity verification follows.
                        beforeQueryIllegal(vehsBean, "0");

                    }

                    @Override
                    public void failure(String errorMsg) {
                        closeLoading();
                        Utils.showToast(mContent, errorMsg);
                        czgxDialog.dismiss();
                    }
                });
            }
        }).show();
    }

    /**
     * Sends the value passed in first under the "id" key; the only caller passes the vehicle
     * record id, and the result is reported through the given callback.
     */
    private void updateYhgx(String cphm, final String yhgx, BaseCallCallback.InterfaceCall callCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", cphm);
        params.put("yhgx", yhgx);

        NetworkClient.getAPI().updateYhgxs(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, callCallback).callCallback);
    }

    /**
     * Gatekeeper before the record query: a vehicle whose status is "正常" stops here with a tip, an
     * isbd of "0" needs a confirm dialog and identity verification, and any other isbd goes
     * straight to the query.
     */
    private void beforeQueryIllegal(final VehsBean vehsBean, final String isbd) {
        String zt = vehsBean.getZt();

        //状态正常时
        if ("正常".equals(zt)) {
            Utils.showToast(mContent, getString(R.string.tips_vehicle_not_need_handle));
            return;
        }

        if ("0".equals(isbd)) {
            // The dialog cannot be cancelled and is given an empty cancel text, so its confirm
            // action is the way forward.
            CommonDialog mContentDialog = new CommonDialog(mContent, R.style.MyDialog);
            mContentDialog.setCancelable(false);
            mContentDialog.setContent(getString(R.string.other_car_wfcl_rz)).setCancel("")
                    .setListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            IdentifyUserManager manager = new IdentifyUserManager(mContent, "1");
                            manager.setInterUpdate(new IdentifyUserManager.IdentifyResult() {
                                @Override
                                public void success(String d) {
                                    // The query runs only from the verification success callback;
                                    // a failed verification only shows its message.
                                    queryIllegalRecord(vehsBean, isbd);
                                }

                                @Override
                                public void failure(String errorMessage) {
                                    Utils.showToast(mContent, errorMessage);
                                }
                            });
                            manager.startIdentify();
                        }
                    }).show();
        } else {
            queryIllegalRecord(vehsBean, isbd);
        }
    }

    //查询违法记录
    private void queryIllegalRecord(final VehsBean vehsBean, final String isbd) {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("sjhm", UserManager.getInstance().getPhone());
        params.put("sfzh", UserManager.getInstance().getZjhm());
        params.put("hphm", vehsBean.getHphm());
        params.put("hpzl", vehsBean.getHpzl());
        params.put("fdjh6", vehsBean.getFdjh6());
        params.put("isbd", isbd);
        params.put("pageNo", 1);

        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent,
                new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();

                        VehIllegalPayVo vehIllegalPayVo = new Gson().fromJson(data, VehIllegalPayVo.class);
                        // A code of 0 is treated as success; any server message is shown in both
                        // branches, but only success with a count above zero leaves this screen.
                        if (vehIllegalPayVo.getCode() == 0) {
                            if (!TextUtils.isEmpty(vehIllegalPayVo.getMsg())) {
                                Utils.showToast(mContent, vehIllegalPayVo.getMsg());
                            }
                            if (vehIllegalPayVo.getCount() > 0) {

                                // The payment screen gets the plate details as a JSON string under
                                // "pay_from_handle", with the isbd flag carried as "bdlx".
                                Map<String, Object> params1 = new HashMap<>();
                                params1.put("hphm", vehsBean.getHphm());
                                params1.put("hpzlStr", vehsBean.getHpzlstr());
                                params1.put("hpzl", vehsBean.getHpzl());
                                params1.put("fdjh6", vehsBean.getFdjh6());
                                params1.put("bdlx", isbd);

                                VehicleillegalPayActivity.push(mContent, VehicleillegalPayActivity.class,
                                        "pay_from_handle", new Gson().toJson(params1));
                            }

                        }else {
                            if (!TextUtils.isEmpty(vehIllegalPayVo.getMsg())) {
                                Utils.showToast(mContent, vehIllegalPayVo.getMsg());
                            }
                        }

                    }

                    @Override
                    public void failure(String errorMsg) {
                        closeLoading();
                        Utils.showToast(mContent, errorMsg);
                    }
                });
        NetworkClient.getAPI().drvSur(NetworkClient.getBodyString(params))
                .enqueue(baseCallCallback.callCallback);
    }

    /**
     * Sorts violations in place by their status parsed as an integer, smallest first; a status
     * that is not a number makes Integer.valueOf throw a NumberFormatException.
     */
    private void sort(List<VehIllegalPayVo.ViosBean> viosBeans) {
        Collections.sort(viosBeans, new Comparator<VehIllegalPayVo.ViosBean>() {
            @Override
            public int compare(VehIllegalPayVo.ViosBean t1, VehIllegalPayVo.ViosBean t2) {
                int t1Zt = Integer.valueOf(t1.getZt());
                int t2Zt = Integer.valueOf(t2.getZt());

                // Example: statuses "2" and "1" return 1, so the record with "2" moves after the
                // one with "1"; equal statuses keep their relative order because Collections.sort
                // is stable.
                if (t1Zt > t2Zt) return 1;
                else if (t1Zt == t2Zt) return 0;
                else return -1;
            }
        });
    }

    /**
     * Row holders are stored as the row view's tag so recycled rows reuse their looked-up
     * TextViews instead of searching the layout again.
     */
    public class ViewHolderTitle {
        public TextView title;
    }

    public class ViewHolderOwner {
        public TextView ownerNum;
        public TextView ownerState;
    }


    /**
     * Uses the same layout as the owner row but its own class, so the tag cast in getView matches
     * the view type that created the row.
     */
    public class ViewHolderOther {
        public TextView otherNum;
        public TextView otherState;
    }

    private class VehicleListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<VehicleItem> items;

        public VehicleListAdapter(Context context, List<VehicleItem> items) {
            this.mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * 行类型的数量
         */
        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns; ListView then only
            // hands back a convertView created for the same type, which is what lets getView cast
            // its tag to that type's holder.
            return 3;
        }

        /**
         * 得到相应位置的数据的类型，0为标题，1为本人车辆，2为他人车辆
         */
        @Override
        public int getItemViewType(int position) {
            VehicleItem item = items.get(position);
            int type = item.getType();
            if (TYPE_TITLE == type) {
                return TYPE_TITLE;
            } else if (TYPE_OWNER == type) {
                return TYPE_OWNER;
            } else if (TYPE_OTHER == type) {
                return TYPE_OTHER;
            }
            // Any unknown type is drawn as a title row, and getView then casts its value to
            // String.
            return TYPE_TITLE;
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built in two steps: create or recover the holder for the row type, then
            // bind the item's data, which runs for both new and recycled rows.
            VehicleItem item = items.get(position);
            //获得当前加载行数据的类型
            int type = getItemViewType(position);

            ViewHolderTitle holderTitle = null;
            ViewHolderOwner holderOwner = null;
            ViewHolderOther holderOther = null;
            if (convertView == null) {
                switch (type) {
                    case TYPE_TITLE:
                        holderTitle = new ViewHolderTitle();
                        convertView = mInflater.inflate(R.layout.item_vehicle_bind_title, null);
                        holderTitle.title = convertView.findViewById(R.id.title_tv);
                        convertView.setTag(holderTitle);
                        break;

                    case TYPE_OWNER:
                        holderOwner = new ViewHolderOwner();
                        convertView = mInflater.inflate(R.layout.item_veh_illegal_handle_info, null);
                        holderOwner.ownerNum = convertView.findViewById(R.id.vehicle_num);
                        holderOwner.ownerState = convertView.findViewById(R.id.vehicle_state_tv);
                        convertView.setTag(holderOwner);
                        break;

                    case TYPE_OTHER:
                        holderOther = new ViewHolderOther();
                        convertView = mInflater.inflate(R.layout.item_veh_illegal_handle_info, null);
                        holderOther.otherNum = convertView.findViewById(R.id.vehicle_num);
                        holderOther.otherState = convertView.findViewById(R.id.vehicle_state_tv);
                        convertView.setTag(holderOther);
                        break;
                }

            } else {
                switch (type) {
                    case TYPE_TITLE:
                        holderTitle = (ViewHolderTitle) convertView.getTag();
                        break;

                    case TYPE_OWNER:
                        holderOwner = (ViewHolderOwner) convertView.getTag();
                        break;


                    case TYPE_OTHER:
                        holderOther = (ViewHolderOther) convertView.getTag();
                        break;
                }
            }

            // Title rows hold a String value and vehicle rows hold a VehsBean, as set by
            // transformData; the casts below depend on that pairing.
            switch (type) {
                case TYPE_TITLE: //设置数据
                    holderTitle.title.setText(((String) item.getValue()));
                    // The default title colors are set before the no-vehicle check because a
                    // recycled title view may still carry the no-vehicle style.
                    holderTitle.title.setBackgroundResource(R.color.window_bg);
                    holderTitle.title.setTextColor(getResources().getColor(R.color.blue));
                    // The no-vehicle row is a plain title row told apart only by its text matching
                    // bind_no_car, and it is drawn white with black text instead of the header
                    // colors.
                    if (getString(R.string.bind_no_car).equals(item.getValue())) {
                        holderTitle.title.setBackgroundResource(R.color.white);
                        holderTitle.title.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case TYPE_OWNER: //设置数据
                    final VehsBean itemOwner = (VehsBean) item.getValue();
                    holderOwner.ownerNum.setText(itemOwner.getHphm());
                    VehicleManager.getInstance().setPlateColor(holderOwner.ownerNum, itemOwner.getHpzl());

                    // The status line is hidden when the vehicle has no status; otherwise the
                    // status is formatted through the vehicle_state2 string.
                    if (!TextUtils.isEmpty(itemOwner.getZt())) {
                        holderOwner.ownerState.setVisibility(View.VISIBLE);
                        holderOwner.ownerState.setText(String.format(getString(R.string.vehicle_state2), itemOwner.getZt()));
                    } else {
                        holderOwner.ownerState.setVisibility(View.GONE);
                    }
                    // The click listener is set again on every bind so a recycled row acts on the
                    // vehicle it now shows, not the one it was created for.
                    convertView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            //本人归属的时候
                            beforeQueryIllegal(itemOwner, OWNER);
                        }
                    });
                    break;

                case TYPE_OTHER: //设置数据
                    final VehsBean itemOther = (VehsBean) item.getValue();
                    holderOther.otherNum.setText(itemOther.getHphm());
                    VehicleManager.getInstance().setPlateColor(holderOther.otherNum, itemOther.getHpzl());
                    if (!TextUtils.isEmpty(itemOther.getZt())) {
                        holderOther.otherState.setVisibility(View.VISIBLE);
                        holderOther.otherState.setText(String.format(getString(R.string.vehicle_state2), itemOther.getZt()));
                    } else {
                        holderOther.otherState.setVisibility(View.GONE);
                    }
                    convertView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            // An empty relationship sends the user to the relationship dialog,
                            // which saves it and then continues with "0"; a recorded relationship
                            // goes straight to the check with OTHER.
                            if (TextUtils.isEmpty(itemOther.getYhgx())) {
                                //关系为空时需要关系查询
                                showRelationDialog(itemOther);
                            } else {
                                //归属关系为其他
                                beforeQueryIllegal(itemOther, OTHER);
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }
    }
}
