/*
 * Shows the user's vehicles as a single-choice list and passes the chosen one on to
 * NoticeActivity. initData fills vehBeanList from the inherited key_json. When the screen resumes
 * after being stopped, queryVehList loads the list again from getJdcxx using the ID number in
 * UserManager. selPosition is shared by the row binder, the item click listener and the confirm
 * button, and marks the one checked row.
 */
package com.fentalix.shtp.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.NoticeActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.manager.VehicleManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VehContactVo;
import com.fentalix.shtp.widget.XlistView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeContactVehListActivity extends BaseActivity {
    private static final String TAG = "ChangeContactVehListActivity";
    private LinearLayout mDataLayout;
    private TextView mNoData;
    private XlistView xlistView;
    private CommonListAdapter<VehContactVo.VehCotBean> commonListAdapter;
    private List<VehContactVo.VehCotBean> vehBeanList = new ArrayList<>();
    private Button mConfirmBtn;
    /**
     * Starts at 0, so the first row is checked before any tap; it is kept across reloads, and the
     * confirm button checks its range before use.
     */
    private int selPosition = 0;    // 默认第一个选中
    /**
     * Cleared in onStop, so only resumes after the screen was hidden query the server; the first
     * resume relies on the data from initData.
     */
    private boolean isFirstComeIn = true;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_common;
    }

    @Override
    public void initData(Bundle bundle) {
        setToobar_title("机动车联系方式变更");
        VehContactVo vehContactVo = new Gson().fromJson(key_json, VehContactVo.class);
        // A null parse result or a null reslist shows the no-data text; a non-null but empty
        // reslist still takes the data branch and shows an empty list.
        if(vehContactVo!=null && vehContactVo.getReslist()!=null){
            vehBeanList.addAll(vehContactVo.getReslist());
            refreshUI(true);
        }else {
            refreshUI(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirstComeIn){
            queryVehList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFirstComeIn = false;
    }

    private void initViews(){
        mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
        mNoData = (TextView) findViewById(R.id.no_data);

        xlistView = (XlistView) findViewById(R.id.xListView);
        commonListAdapter = new CommonListAdapter<VehContactVo.VehCotBean>(mContent, R.layout.item_change_contact_veh,
                vehBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, final int position, VehContactVo.VehCotBean item) {
                CheckBox checkBox= (CheckBox) holder.getContentView().findViewById(R.id.checkbox);
                // Rows are reused by the list, so the check state is set on every bind; only the
                // row at selPosition ends up checked.
                checkBox.setChecked(false);
                if(selPosition == position){
                    checkBox.setChecked(true);
                }else {
                    checkBox.setChecked(false);
                }

                TextView txtVehNum = (TextView) holder.getContentView().findViewById(R.id.vehicle_num);
                txtVehNum.setText(item.getHphm());
                // The plate number text is coloured according to the plate type code.
                VehicleManager.getInstance().setPlateColor(txtVehNum, item.getHpzl());
                holder.setTextForTextView(R.id.hpzl_name, item.getHpzlms());
            }

        };
        xlistView.setAdapter(commonListAdapter);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the tapped index and redraws every row, so the previously checked row
                // loses its check.
                if(selPosition != i)
                    selPosition = i;
                commonListAdapter.notifyDataSetChanged();
            }
        });

        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setVisibility(View.VISIBLE);
        mConfirmBtn.setText(getString(R.string.btn_change));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a reload returned fewer vehicles and selPosition now points past the end, the
                // tap does nothing.
                if(vehBeanList!=null && selPosition>=0 && selPosition<vehBeanList.size()) {
                    VehContactVo.VehCotBean info = vehBeanList.get(selPosition);
                    // The chosen vehicle is passed as JSON with the "change_contact_vehicle" flag.
                    NoticeActivity.push(mContent, NoticeActivity.class, "change_contact_vehicle", new Gson().toJson(info));
                }
            }
        });
    }

    private void refreshUI(boolean hasData) {
        if (hasData) {
            mDataLayout.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);
            commonListAdapter.notifyDataSetChanged();
        } else {
            mDataLayout.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);
            mNoData.setText(getString(R.string.query_not_result));
        }
    }

    private void queryVehList(){
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().getJdcxx(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        closeLoading();
                        VehContactVo vehContactVo = new Gson().fromJson(json, VehContactVo.class);
                        // The list is replaced only when the reply has at least one vehicle; an
                        // empty or unparseable reply keeps the current rows and selection.
                        if(vehContactVo!=null && vehContactVo.getReslist()!=null && vehContactVo.getReslist().size()>0){
                            vehBeanList.clear();
                            vehBeanList.addAll(vehContactVo.getReslist());
                            refreshUI(true);
                        }
                    }

                    @Override
                    public void failure(String failure) {
                        closeLoading();
                        Utils.showToast(mContent, failure);
                    }
                }).callCallback);
    }
}
