/*
 * Lists the signed-in user's violation records, fetched by ID card number, lets the user pick one
 * payable record and starts paying for it. Each onResume posts the query through NetworkClient; on
 * success Gson parses the reply into NonVehIllegalPayVo, its records are copied into viosBeanList,
 * and refreshUI switches between the list and the empty view. Tapping a row with zt "0" toggles a
 * single selection and recomputes the totals, while other zt values show a toast or, for "2",
 * resume an existing order. The pay button leads through checkSelectData, a tips dialog and a
 * detail dialog to PayCenter.createOrder, using the id stored in selJdsbh and selbs.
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
import com.fentalix.shtp.vo.NonVehIllegalPayVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.CreateWfclPayDialog;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedestrianIllegalPayActivity extends BaseActivity {

    private static final String TAG = "PedestrianIllegalPayActivity";
    private TextView mNotHandleAllNumTv, mEmptyView, mIllegalNumTv, mIllegalMoneyTv;
    private MListView listView;
    private CheckBox mCheckBox;
    private Button mPayBtn;
    private CommonListAdapter<NonVehIllegalPayVo.ViosBean> commonListAdapter;
    private CreateWfclPayDialog createWfclPayDialog;
    /**
     * Last parsed query reply; it is replaced on every successful query, and its null-or-empty
     * list decides which state refreshUI shows.
     */
    private NonVehIllegalPayVo vehIllegalVo;
    /**
     * Passed to the adapter at construction; code here only changes it in place with
     * clear/addAll/setSelected and then notifies the adapter, and both the totals and the pay flow
     * read the selection flags from it.
     */
    private List<NonVehIllegalPayVo.ViosBean> viosBeanList = new ArrayList<>();
    /**
     * Id and first character of wfxw of the selected record, written by checkSelectData and read
     * later when the pay detail dialog is confirmed; both are reset to empty before each scan.
     */
    private String selJdsbh = "", selbs = "";
    /**
     * Set just before the image viewer opens so that returning from it does not trigger a reload
     * that would wipe the current selection.
     */
    private boolean isSeeImgBack = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_non_vehicle_illegal_pay;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("行人/非机动车违法处理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload replaces viosBeanList with fresh records whose selection flags come from the
        // reply, so it is skipped after viewing an image.
        if (!isSeeImgBack) {
            queryIllegalRecord();
        }
        // Cleared every time, so only the first resume after the image viewer is skipped and any
        // later resume reloads.
        isSeeImgBack = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mNotHandleAllNumTv = findViewById(R.id.not_handle_num_tv);
        mCheckBox = findViewById(R.id.check_box);
        // The header select-all box stays hidden because selection on this screen is limited to
        // one record.
        mCheckBox.setVisibility(View.GONE);

        mIllegalNumTv = findViewById(R.id.illegal_num_tv);
        mIllegalMoneyTv = findViewById(R.id.illegal_money_tv);

        mPayBtn = findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Validation runs on each pay tap; nothing is sent until the two dialogs are
                // confirmed.
                checkSelectData();
            }
        });

        mEmptyView = findViewById(R.id.empty_txt);
        listView = findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts header views, so they are subtracted before indexing
                // viosBeanList; with one header, tapping the first record gives 1 - 1 = 0.
                position = position - listView.getRefreshableView().getHeaderViewsCount();
                NonVehIllegalPayVo.ViosBean viosBean = viosBeanList.get(position);
                // Only zt "0" records can be selected; every other state either explains itself in
                // a toast or, for "2", goes straight to the existing order.
                if ("0".equals(viosBean.getZt())) {
                    // single selection: toggle the tapped item, clear all others
                    for (int i = 0; i < viosBeanList.size(); i++) {
                        if (i == position) {
                            if (viosBean.isSelected()) {
                                viosBean.setSelected(false);
                            } else {
                                viosBean.setSelected(true);
                            }
                        } else {
                            viosBeanList.get(i).setSelected(false);
                        }
                    }
                    // The adapter redraws the checkboxes from the flags, and refreshTotalNum
                    // recounts, so tapping the same record twice leaves nothing selected and
                    // totals of 0.
                    commonListAdapter.notifyDataSetChanged();
                    refreshTotalNum();
                } else if ("1".equals(viosBean.getZt())) {
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_1));
                } else if ("2".equals(viosBean.getZt())) {
                    // Skips selection and the dialogs entirely and asks PayCenter to continue
                    // payment for this record's id.
                    getOldOrderXrfjWfcl(viosBean.getId());
                } else if ("3".equals(viosBean.getZt())) {
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_3));
                } else if ("4".equals(viosBean.getZt())) {
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_4));
                } else {
                    Utils.showToast(mContent, "错误");
                }
            }
        });
    }

    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<NonVehIllegalPayVo.ViosBean>(mContent,
                R.layout.item_non_veh_ill_handle, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, NonVehIllegalPayVo.ViosBean item) {
                // Payable rows (zt "0") get a white background and a checkbox mirroring
                // isSelected; all others are gray with the checkbox hidden and a status image
                // picked by zt, where "3" and "4" share one image and any unknown value hides it.
                CheckBox checkBox = holder.getContentView().findViewById(R.id.checkbox);
                ImageView img = holder.getContentView().findViewById(R.id.handle_status);
                if ("0".equals(item.getZt())){
                    holder.getContentView().setBackgroundResource(R.color.white);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setEnabled(true);
                    img.setVisibility(View.GONE);
                    if (item.isSelected()) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    holder.getContentView().setBackgroundResource(R.color.gray_60);
                    img.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                    if ("1".equals(item.getZt())) {
                        img.setImageResource(R.drawable.handle_no);
                    } else if ("2".equals(item.getZt())) {
                        img.setImageResource(R.drawable.handle_paying);
                    } else if ("3".equals(item.getZt())) {
                        img.setImageResource(R.drawable.handle_handling);
                    } else if ("4".equals(item.getZt())) {
                        img.setImageResource(R.drawable.handle_handling);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                }
                holder.setTextForTextView(R.id.illegal_date, item.getWfsj());
                holder.setTextForTextView(R.id.illegal_address, item.getWfdz());
                holder.setTextForTextView(R.id.illegal_action, item.getWfms());
                holder.setTextForTextView(R.id.illegal_traffic, item.getJtfs());
                holder.setTextForTextView(R.id.money_txt, item.getFkje() + "元");

                // The same variable is reused for the thumbnail; tapping it opens the image screen
                // for this record's id and marks the next resume to skip the reload.
                img = holder.getContentView().findViewById(R.id.illegal_img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSeeImgBack = true;
                        PedestrianIllegalImgShowActivity.push(mContent, PedestrianIllegalImgShowActivity.class, item.getId(), "");
                    }
                });
            }
        };
    }

    /**
     * True only for zt "0", the one state this screen treats as payable.
     */
    private boolean itemCheckIsEnable(NonVehIllegalPayVo.ViosBean item) {
        if ("0".equals(item.getZt())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when no record has zt "0", which includes an empty list, since the loop then never
     * clears the flag.
     */
    private boolean isAllNotEnable() {
        boolean isAllNotEnable = true;
        for (NonVehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) {
                isAllNotEnable = false;
                break;
            }
        }
        return isAllNotEnable;
    }

    private void updateListSelState(boolean isSel) {
        if (viosBeanList == null && commonListAdapter == null){
            return;
        }
        for (NonVehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) {
                viosBean.setSelected(isSel);
            }
        }
        commonListAdapter.notifyDataSetChanged();
    }

    /**
     * Counts selected records and sums their fkje, parsed after trimming spaces; the money label
     * shows the sum cut to an int, so 50.5 + 20 = 70.5 displays as 70.
     */
    private void refreshTotalNum() {
        int illegalNum = 0;
        double illegalMoney = 0;
        for (NonVehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                illegalNum++;
                illegalMoney = illegalMoney + Double.valueOf(viosBean.getFkje().trim());
            }
        }
        // These labels feed the pay flow: showPayDetailDialog reads the fine straight from
        // mIllegalMoneyTv, so they must be current before paying.
        mIllegalNumTv.setText(String.valueOf(illegalNum));
        mIllegalMoneyTv.setText(String.valueOf((int) illegalMoney));
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viosBeanList == null || viosBeanList.size() == 0) {
                return;
            }
            if (mCheckBox.isChecked()) {
                for (NonVehIllegalPayVo.ViosBean viosBean : viosBeanList) {
                    if (itemCheckIsEnable(viosBean) && !viosBean.isSelected()) {
                        mCheckBox.setChecked(false);
                        return;
                    }
                }
            } else {
                if (isAllNotEnable()){
                    mCheckBox.setChecked(false);
                    return;
                }
                boolean isAllSel = true;
                for (NonVehIllegalPayVo.ViosBean viosBean : viosBeanList) {
                    if (itemCheckIsEnable(viosBean) && !viosBean.isSelected()) {
                        isAllSel = false;
                        break;
                    }
                }
                mCheckBox.setChecked(isAllSel);
            }
        }
    };

    private void queryIllegalRecord() {
        // The loading indicator is closed in both success and failure, and each path ends in
        // refreshUI.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // The query key is the user's ID number held by UserManager.
        params.put("idcard", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().selectIllegalbyId(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String jsonObject) {
                closeLoading();
                vehIllegalVo = new Gson().fromJson(jsonObject, NonVehIllegalPayVo.class);
                // viosBeanList is replaced only when the response has at least one record. An
                // empty result or a failure empties it and switches the views to the empty state.
                if (vehIllegalVo != null && vehIllegalVo.getList() != null && vehIllegalVo.getList().size() > 0) {
                    List<NonVehIllegalPayVo.ViosBean> viosResultBeans = vehIllegalVo.getList();
                    if (viosResultBeans != null) {
                        viosBeanList.clear();
                        viosBeanList.addAll(viosResultBeans);
                    }
                    refreshUI(true);
                } else {
                    refreshUI(false);
                }
            }

            @Override
            public void failure(String error) {
                closeLoading();
                Utils.showToast(mContent, error);
                refreshUI(false);
            }
        }).callCallback);
    }

    /**
     * isHave true shows the list with records already in viosBeanList; false empties the list so
     * the totals and count both reach 0.
     */
    private void refreshUI(boolean isHave) {
        if (!isHave) {
            viosBeanList.clear();
            commonListAdapter.notifyDataSetChanged();
        }
        // Runs before the views switch so the totals match what viosBeanList now holds, in both
        // branches.
        refreshTotalNum();
        if (isHave) {
            mEmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The pay button accepts clicks only while records are shown; checkSelectData still
            // returns early if none of them is payable.
            mPayBtn.setClickable(true);
            // The count is every record returned, payable or not, not just those with zt "0".
            mNotHandleAllNumTv.setText(String.format(getString(R.string.not_handle_illegal_num), viosBeanList.size()));
            commonListAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mPayBtn.setClickable(false);
            mNotHandleAllNumTv.setText(String.format(getString(R.string.not_handle_illegal_num), 0));
        }
    }

    private void checkSelectData() {
        // Returns silently, with no toast, for an empty list or one with no payable record.
        if (viosBeanList == null || viosBeanList.size() == 0) {
            return;
        }
        if (isAllNotEnable()){
            return;
        }
        selJdsbh = "";
        selbs = "";
        // Keeps the last selected record found; the row click handler allows at most one, so in
        // practice this is that record. substring(0, 1) needs that record's wfxw to be non-empty.
        for (NonVehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                selJdsbh = viosBean.getId();
                selbs = viosBean.getWfxw().substring(0, 1);
            }
        }
        // split drops trailing empty strings, so the length test is true only for an id made
        // entirely of commas; an unselected list gives an empty id and the wfcl_num_0 toast.
        if (TextUtils.isEmpty(selJdsbh) || selJdsbh.split(",").length == 0) {
            Utils.showToast(mContent, getString(R.string.wfcl_num_0));
            return;
        }
        showTipsDialog();
    }

    private void showTipsDialog() {
        // First confirmation step; its OK handler opens the detail dialog, and touches outside do
        // not dismiss it.
        CommonDialog tipsDialog = new CommonDialog(PedestrianIllegalPayActivity.this, R.style.MyDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        String content = getString(R.string.tips_before_handle);
        tipsDialog
                .setContent(content)
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog mdialog) {
                        showPayDetailDialog();
                    }
                })
                .show();
    }

    private void showPayDetailDialog() {
        // The summary shows the user's name, ID number and the integer fine taken from the money
        // label, so it matches the truncated total from refreshTotalNum.
        String showName = "姓        名：" + UserManager.getInstance().getXm();
        String showZjhm = "\n身份证号：" + UserManager.getInstance().getZjhm();
        String showNum = "\n罚        款：" + mIllegalMoneyTv.getText().toString() + "元";
        String content = showName + showZjhm + showNum;

        CreateWfclPayDialog payDialog = new CreateWfclPayDialog(PedestrianIllegalPayActivity.this, R.style.MyDialog);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog
                .setContent(content)
                .setTips(getString(R.string.non_veh_illegal_pay_tips))
                .setListener(new CreateWfclPayDialog.WfclPayDialogListener() {
                    @Override
                    public void onConfigOkListener(View mView) {
                        // The order request carries the stored selection (selJdsbh, selbs) plus
                        // the user's phone, name and ID number from UserManager.
                        Map<String, Object> params = new HashMap<>();
                        params.put("jdsbh", selJdsbh);
                        params.put("bs", selbs);
                        params.put("sjhm", UserManager.getInstance().getPhone());
                        params.put("xm", UserManager.getInstance().getXm());
                        params.put("sfzh", UserManager.getInstance().getZjhm());

                        PayCenter payCenter = new PayCenter(mContent, "2");
                        // The parameters go through getH5BaseNotEncrypt, and PayCenter is asked to
                        // create the order under the "getPayCreateXrfjWfclNew" method.
                        payCenter.createOrder("A01", "getPayCreateXrfjWfclNew", NetworkClient.getH5BaseNotEncrypt(params));
                    }
                });
        payDialog.show();
    }

    /**
     * Used for zt "2" records: sends the record id as xh with the user's name and ID number to
     * "payForXrfjWfclNew", with no dialog and no use of selJdsbh or selbs.
     */
    private void getOldOrderXrfjWfcl(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("xh", id);
        params.put("xm", UserManager.getInstance().getXm());
        params.put("sfzh", UserManager.getInstance().getZjhm());

        PayCenter payCenter = new PayCenter(mContent, "2");
        payCenter.createOrder("A01", "payForXrfjWfclNew", NetworkClient.getH5BaseNotEncrypt(params));
    }
}
