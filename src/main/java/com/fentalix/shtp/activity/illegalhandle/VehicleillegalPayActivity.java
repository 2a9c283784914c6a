/*
 * Loads a vehicle's unhandled traffic-violation records from the server, lets the user pick
 * payable rows, totals their points and fines, and starts a payment order for them. initData reads
 * the vehicle fields from key_json. bindView wires the views and the list adapter. Each onResume
 * runs queryIllegalRecord, which calls refreshUI, which resets every selection and recomputes the
 * totals. Selection state lives on each ViosBean, and a DataSetObserver keeps the select-all box
 * in step after every notifyDataSetChanged. The pay button runs checkSelectData, then
 * showTipsDialog, then showPayDetailDialog, and finally a PayCenter order; rows with status "2" go
 * straight to getOldOrderWfcl.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.listener.NoDoubleClickListener;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.PayCenter;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VehIllegalPayVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.CreateWfclPayDialog;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleillegalPayActivity extends BaseActivity {
    public static final String tag_from_handle = "pay_from_handle";
    public static final String tag_from_query = "pay_from_query";
  private static final String TAG = "VehicleillegalPayActivity";
    /**
     * Read from the "bdlx" key of key_json and sent to the server under the name "isbd".
     */
    private String isbd;


    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_illegal_pay;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    /**
     * JSONObject.getString throws on a missing key, so a failure skips every key after it and the
     * catch only prints the trace. The screen finishes unless both hphm and hpzlstr ended up
     * non-empty, so a missing "bdlx" alone keeps the screen open with isbd unset.
     */
    @Override
    public void initData(Bundle bundle) {
        try {
            JSONObject jsObj=new JSONObject(key_json);
            hphm=jsObj.getString("hphm");
            hpzlstr=jsObj.getString("hpzlStr");
            hpzl=jsObj.getString("hpzl");
            fdjh6=jsObj.getString("fdjh6");
            isbd=jsObj.getString("bdlx");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hphm) && !TextUtils.isEmpty(hpzlstr)) {
            setToobar_title(hphm + "(" + hpzlstr + ")");
        } else {
            finish();
        }

    }
    /**
     * The list is reloaded on every resume, including the first one and any return to this screen,
     * so shown rows and statuses follow the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryIllegalRecord();

    }

    /**
     * Pairs with the registerDataSetObserver call at the end of initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        commonListAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    private TextView mNotHandleAllNumTv;
    private CheckBox mCheckBox;
    private TextView mIllegalNumTv;
    private TextView mIllegalScoreTv;
    private TextView mIllegalMoneyTv;
    private MListView listView;
    private  Button mPayBtn;

    private void initViews(){
        mNotHandleAllNumTv=(TextView)findViewById(R.id.not_handle_num_tv);
        mCheckBox=(CheckBox)findViewById(R.id.check_box);
        // Only a user click reaches this listener, because setChecked calls made by
        // dataSetObserver do not fire an OnClickListener, so the two cannot loop. The box selects
        // or clears only rows whose zt is "0".
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viosBeanList==null || viosBeanList.size()==0 ) return;
                if (((CheckBox)v).isChecked()){
                    updateListSelState(true);
                }else{
                    updateListSelState(false);
                }
                refreshTotalNum();
            }
        });
        mIllegalNumTv=(TextView)findViewById(R.id.illegal_num_tv);
        mIllegalScoreTv=(TextView)findViewById(R.id.illegal_score_tv);

        mIllegalMoneyTv=(TextView)findViewById(R.id.illegal_money_tv);
        mPayBtn=(Button)findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
               checkSelectData();
            }
        });
        listView=(MListView)findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position given to the listener counts the header views of the wrapped
                // ListView, so they are subtracted to index viosBeanList; with one header, the
                // first data row arrives as 1 and maps to 0.
                position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                VehIllegalPayVo.ViosBean data = viosBeanList.get(position);
                String zt=data.getZt();
                // Only zt "0" rows toggle selection. For zt "2", payment for that single row is
                // reopened by its xh. The other known codes only show a toast.
                if ("0".equals(zt)){
                    if (data.isSelected()){
                        data.setSelected(false);
                    }else{
                        data.setSelected(true);
                    }
                    // notifyDataSetChanged also runs dataSetObserver, which syncs the select-all
                    // box before the totals are recomputed.
                    commonListAdapter.notifyDataSetChanged();
                    refreshTotalNum();
                }else if("1".equals(zt)){
                    Utils.showToast(mContent,getString(R.string.tips_vehicle_pay_zt_1));
                }else if("2".equals(zt)){
                    getOldOrderWfcl(data.getXh());
                }else if("3".equals(zt)){
                    Utils.showToast(mContent,getString(R.string.tips_vehicle_pay_zt_3));
                }else if("4".equals(zt)){
                    Utils.showToast(mContent,getString(R.string.tips_vehicle_pay_zt_4));
                }else if("5".equals(zt)){
                    Utils.showToast(mContent,getString(R.string.tips_vehicle_pay_zt_5));
                }else{
                    Utils.showToast(mContent,"错误");
                }

            }
        });
        commonListAdapter.registerDataSetObserver(dataSetObserver);
    }


    private void initListAdapter(){
        // A row's look depends only on zt. "0" gets a white background and a live checkbox
        // mirroring isSelected. Any other code is grayed out, with the checkbox hidden and a
        // status image, where "1" and "5" share one drawable and "3" and "4" share another. Both
        // branches set every visibility because a row view may be reused for a row of another
        // status.
        commonListAdapter=new CommonListAdapter<VehIllegalPayVo.ViosBean>(mContent,R.layout.item_illegal_handle,viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder helper, int position, VehIllegalPayVo.ViosBean item) {
                CheckBox checkBox = (CheckBox)helper.getContentView().findViewById(R.id.checkbox);
                ImageView handle_status=(ImageView)helper.getContentView().findViewById(R.id.handle_status);
                if ("0".equals(item.getZt())){
                    helper.getContentView().setBackgroundResource(R.color.white);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setEnabled(true);
                    handle_status.setVisibility(View.GONE);
                    if(item.isSelected()){
                        checkBox.setChecked(true);
                    }else{
                        checkBox.setChecked(false);
                    }
                }else {
                    helper.getContentView().setBackgroundResource(R.color.gray_60);
                    handle_status.setVisibility(View.VISIBLE);
                    if ("1".equals(item.getZt())){
                        handle_status.setImageResource(R.drawable.handle_no);
                    }else if ("2".equals(item.getZt())){
                        handle_status.setImageResource(R.drawable.handle_paying);
                    }else if ("3".equals(item.getZt())){
                        handle_status.setImageResource(R.drawable.handle_handling);
                    }else if ("4".equals(item.getZt())){
                        handle_status.setImageResource(R.drawable.handle_handling);
                    }else if ("5".equals(item.getZt())){
                        handle_status.setImageResource(R.drawable.handle_no);
                    }else{
                        handle_status.setVisibility(View.GONE);
                    }
                    checkBox.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                }
                helper.setTextForTextView(R.id.illegal_date,item.getWfsj());
                helper.setTextForTextView(R.id.illegal_address,item.getWfdz());
                helper.setTextForTextView(R.id.illegal_action,item.getWfms());
                helper.setTextForTextView(R.id.illegal_office,item.getFxjgmc());
                helper.setTextForTextView(R.id.score_txt,item.getWfjfs()+"分");
                helper.setTextForTextView(R.id.money_txt,item.getFkje()+"元");
            }
        };
    }

    private VehIllegalPayVo vehIllegalVo;
    private String hphm;
    private String hpzl;
    private String hpzlstr;
    private String fdjh6;
    /**
     * Holds the rows and their selection flags; queryIllegalRecord refills it in place with clear
     * and addAll rather than assigning a new list.
     */
    private List<VehIllegalPayVo.ViosBean> viosBeanList=new ArrayList<>();
    /**
     * Taken from the latest query response and sent unchanged with a new payment order.
     */
    private String bs;

    /**
     * Points already on record, taken from the response's wfjf (0 when absent); checkSelectData
     * adds the selected points to it to enforce the 12-point limit.
     */
    private int beforeScore=0;
    /**
     * Passing false does nothing. After a reload it clears all selections and unchecks select-all,
     * so no selection survives a query, and the not-handled count uses the full list size,
     * including rows that cannot be selected.
     */
    private void refreshUI(boolean isRefreshList){
        if (isRefreshList){
            commonListAdapter.notifyDataSetChanged();
            bs = vehIllegalVo.getBs();
            if (vehIllegalVo.getWfjf() != null) {
                beforeScore = Integer.valueOf(vehIllegalVo.getWfjf());
            } else {
                beforeScore = 0;
            }
            mNotHandleAllNumTv.setText(String.format(getString(R.string.not_handle_illegal_num),viosBeanList.size()));
            mCheckBox.setChecked(false);
            updateListSelState(false);
            refreshTotalNum();
        }
    }
    private boolean itemCheckIsEnable(VehIllegalPayVo.ViosBean item) {
        if ("0".equals(item.getZt())) {
            return true;
        }
        return false;
    }
    /**
     * 判断是否都不能选中，用来设置全选框的状态
     */
    private boolean isAllNotEnable() {
        for (VehIllegalPayVo.ViosBean item : viosBeanList) {
            if (itemCheckIsEnable(item)) {
                return false;
            }
        }
        // Also true for an empty list, which leaves the select-all box unchecked.
        return true;
    }
    /**
     * Rows whose zt is not "0" keep their flags untouched; the final notifyDataSetChanged lets
     * dataSetObserver resync the select-all box.
     */
    private void updateListSelState(boolean checked) {
        if (viosBeanList == null && commonListAdapter==null) return;
        for (VehIllegalPayVo.ViosBean item : viosBeanList) {
            if (itemCheckIsEnable(item)) {
                item.setSelected(checked);
            }
        }
        commonListAdapter.notifyDataSetChanged();
    }
    /**
     * Sums only selected rows. Money is added as a double and truncated to int for display, so
     * selecting 200.5 and 100 shows "300". checkSelectData and showPayDetailDialog read these
     * TextViews back, so this must run after every selection change.
     */
    private void refreshTotalNum(){
        int illegalNum=0;
        int illegalScore=0;
        double illegalMoney=0;
        for (VehIllegalPayVo.ViosBean vios:viosBeanList){
            if (vios.isSelected()){
                illegalNum++;
                illegalScore+=Integer.valueOf(vios.getWfjfs().trim());
                illegalMoney+=Double.valueOf(vios.getFkje().trim());
            }
        }
        mIllegalNumTv.setText(String.valueOf(illegalNum));
        mIllegalScoreTv.setText(String.valueOf(illegalScore));
        mIllegalMoneyTv.setText(String.valueOf((int)illegalMoney));
    }
    /**
     * 查询车辆违法记录
     */
    private void queryIllegalRecord() {
        showLoading();
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("sjhm", UserManager.getInstance().getPhone());
        mapData.put("sfzh", UserManager.getInstance().getZjhm());
        mapData.put("hphm", hphm);
        mapData.put("hpzl",hpzl);
        mapData.put("fdjh6",fdjh6);
        mapData.put("isbd",isbd);
        mapData.put("pageNo",1);//默认调用第一页

        BaseCallCallback mBaseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String bodyS) {
                closeLoading();
                vehIllegalVo = new Gson().fromJson(bodyS, VehIllegalPayVo.class);
                // The list is replaced when code is 0 and count is above 0, and emptied when code
                // is 0 and count is 0. Otherwise the previous rows stay on screen. Outside the
                // first case the server message, if any, is shown.
                if (vehIllegalVo.getCode() == 0 && vehIllegalVo.getCount() > 0) {
                    if (vehIllegalVo.getVios() != null) {
                        viosBeanList.clear();
                        viosBeanList.addAll(vehIllegalVo.getVios());
                    }
                    refreshUI(true);
                } else {
                    if (vehIllegalVo.getCode() == 0) {
                        viosBeanList.clear();
                        refreshUI(true);
                    }
                    if (!TextUtils.isEmpty(vehIllegalVo.getMsg())) {
                        Utils.showToast(mContent, vehIllegalVo.getMsg());
                    }
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        });
        // The request is queued asynchronously, so the list stays as it was until the callback
        // replaces it.
        NetworkClient.getAPI().drvSur(NetworkClient.getBodyString(mapData)).enqueue(mBaseCallCallback.callCallback);
    }

    private CommonListAdapter<VehIllegalPayVo.ViosBean> commonListAdapter;
    /**
     * Comma-joined xh values of the selected rows, rebuilt by checkSelectData and read when the
     * pay dialog is confirmed.
     */
    private String selJdsbhStr="";

    /**
     * Refuses when beforeScore is already 12 or more, or when it plus the selected points reaches
     * 12. The selected points are read from mIllegalScoreTv, so they match the last
     * refreshTotalNum. With beforeScore 6 and 6 selected points, the sum is 12 and is refused, and
     * the tip receives 6 and 12 - 6 - 1 = 5.
     */
    private void checkSelectData() {
        if (viosBeanList == null || viosBeanList.size() == 0) return;

        if (beforeScore >= 12) {
            Utils.showToast(mContent, getString(R.string.vehicle_score_greater_12));
            return;
        }
        int selectedScore=Integer.valueOf(mIllegalScoreTv.getText().toString().trim());

        if ((beforeScore + selectedScore) >= 12) {
            Utils.showToast(mContent, String.format(getString(R.string.vehicle_score_tips), beforeScore, (12 - beforeScore - 1)));
            return;
        }

        selJdsbhStr="";
        // Each selected xh is prepended with a trailing comma, so the order comes out reversed.
        // Selecting A then B gives "A," and then "B,A,", and stripping the last comma leaves
        // "B,A".
        for (VehIllegalPayVo.ViosBean vios:viosBeanList){
            if (vios.isSelected()){
                selJdsbhStr=vios.getXh()+","+selJdsbhStr;
            }
        }
        if (selJdsbhStr.startsWith(",")){
            selJdsbhStr = selJdsbhStr.substring(1);
        }
        if (selJdsbhStr.endsWith(",")){
            selJdsbhStr = selJdsbhStr.substring(0,selJdsbhStr.length() - 1);
        }
        if(TextUtils.isEmpty(selJdsbhStr) || selJdsbhStr.split(",").length==0){
            Utils.showToast(mContent, getString(R.string.wfcl_num_0));
            return;
        }
        // One order may hold at most eight rows; an empty selection was already refused just
        // above.
        if (selJdsbhStr.split(",").length>8){
            Utils.showToast(mContent, getString(R.string.wfcl_num_8));
            return;
        }
        showTipsDialog();
    }

    /**
     * The payment details appear only after the user confirms this first dialog; cancelling it
     * does nothing more.
     */
    private void showTipsDialog(){
        CommonDialog dialog = new CommonDialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(getString(R.string.tips_before_handle)).setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                showPayDetailDialog();
            }
        }).show();

    }


    private CreateWfclPayDialog createWfclPayDialog;
    /**
     * Points and fine come from the totals TextViews, so the fine is the truncated whole number
     * shown on screen. The ID line's label depends on whether the response-level getFkje() is 0,
     * while its value is getZjhm() in both cases.
     */
    private void showPayDetailDialog() {
        StringBuilder sb = new StringBuilder();
        sb.append("姓        名：" + UserManager.getInstance().getXm());
        if(vehIllegalVo.getFkje()==0){
            sb.append("\n驾驶证号：" + UserManager.getInstance().getZjhm());
        }else{
            sb.append("\n身份证号：" + UserManager.getInstance().getZjhm());
        }

        sb.append("\n号牌号码：" + hphm);
        sb.append("\n号牌种类：" + hpzlstr);
        sb.append("\n记        分：" + mIllegalScoreTv.getText().toString() + "分");
        sb.append("\n罚        款：" + mIllegalMoneyTv.getText().toString() + "元");

        createWfclPayDialog = new CreateWfclPayDialog(this, R.style.MyDialog);

        createWfclPayDialog.setCanceledOnTouchOutside(false);
        createWfclPayDialog.setContent(sb.toString())
                .setTips(getString(R.string.illegal_pay_tips))
                .setListener(new CreateWfclPayDialog.WfclPayDialogListener() {
                    @Override
                    public void onConfigOkListener(View view) {
                        // The order sends selJdsbhStr and bs from the latest query with the user's
                        // phone, name and ID from UserManager; PayCenter is built with "2" and
                        // asked to create it with "A01" and "getPayCreateWfclNew".
                        Map<String, Object> map = new HashMap<>();
                        map.put("jdsbh", selJdsbhStr);
                        map.put("bs", bs);
                        map.put("sjhm", UserManager.getInstance().getPhone());
                        map.put("xm", UserManager.getInstance().getXm());
                        map.put("sfzh", UserManager.getInstance().getZjhm());
                        PayCenter payCenter = new PayCenter(mContent, "2");
                        payCenter.createOrder("A01", "getPayCreateWfclNew", NetworkClient.getH5BaseNotEncrypt(map));
                    }
                });
        createWfclPayDialog.show();
    }

    /**
     * Used for a row already in status "2". The order is built from that row's xh and the user's
     * name and ID only, through "payForWfclNew", without checkSelectData's point or count limits.
     */
    private void getOldOrderWfcl(String xh){
        Map<String, Object> map = new HashMap<>();
        map.put("xh",xh);
        map.put("xm", UserManager.getInstance().getXm());
        map.put("sfzh", UserManager.getInstance().getZjhm());
        PayCenter payCenter = new PayCenter(mContent, "2");
        payCenter.createOrder("A01", "payForWfclNew", NetworkClient.getH5BaseNotEncrypt(map));
    }



    /**
     * Runs after every notifyDataSetChanged and sets the select-all box to checked only when at
     * least one zt "0" row exists and every such row is selected. With two zt "0" rows both
     * selected, the box is checked; deselecting one unchecks it. These setChecked calls do not
     * fire the box's click listener.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viosBeanList==null || viosBeanList.size()==0 ) return;
            if(mCheckBox.isChecked()){
                for (VehIllegalPayVo.ViosBean item : viosBeanList) {
                    if(itemCheckIsEnable(item)){
                        if(!item.isSelected()) {
                            mCheckBox.setChecked(false);
                            break;
                        }
                    }
                }
            } else{
                if (isAllNotEnable()){
                    mCheckBox.setChecked(false);
                }else{
                    boolean flag = true;
                    for (VehIllegalPayVo.ViosBean item : viosBeanList) {
                        if(itemCheckIsEnable(item)){
                            if(!item.isSelected()) {
                                flag = false;
                                break;
                            }
                        }
                    }
                    mCheckBox.setChecked(flag);
                }
            }
        }
    };


}
