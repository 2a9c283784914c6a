/*
 * Lists the signed-in user's pedestrian and non-motor-vehicle violations and lets them pay one
 * selected record. Each onResume, unless returning from the image screen, queries the server by
 * the user's ID number. The returned ViosBean list is copied into viosBeanList, which the adapter
 * renders, and refreshUI and refreshTotalNum update the counters. Tapping a status "0" row toggles
 * it as the only selection. The pay button then runs checkSelectData, a confirmation dialog, a
 * payer-detail dialog and the bank guide before getPayCreateWfcl requests a payment URL to open in
 * a web page. Tapping a status "2" row instead fetches an existing order through getOrderInfoWfcl.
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
import com.fentalix.shtp.activity.web.WebProgressActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.listener.NoDoubleClickListener;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.BankPayGuide;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BankPayUrlVo;
import com.fentalix.shtp.vo.NonVehIllegalPayVo;
import com.fentalix.shtp.vo.NonVehIllegalPayVo.ViosBean;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.fentalix.shtp.widget.CreateWfclPayDialog;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class NonVehicleillegalPayActivity extends BaseActivity {
    private static final String TAG = "NonVehicleillegalPayActivity";

    private CreateWfclPayDialog createWfclPayDialog;

    private TextView mNotHandleAllNumTv; //未处理记录条数

    private CheckBox mCheckBox; //全选按钮

    private TextView mIllegalNumTv; //违法条目条数

    private TextView mIllegalMoneyTv; //违法金额

    private Button mPayBtn; //支付按钮

    // 数据列表展示
    private TextView mEmptyView; // MListView 的 emptyView
    private MListView listView;
    /**
     * Built over viosBeanList in initListAdapter; the code changes that list in place and calls
     * notifyDataSetChanged rather than assigning a new list.
     */
    private CommonListAdapter<ViosBean> commonListAdapter;

    /**
     * Last parsed query response; only its list is used, and it is copied into viosBeanList.
     */
    private NonVehIllegalPayVo vehIllegalVo; // 数据实体类
    /**
     * Initialised at declaration so the adapter and the loops below start with an empty list
     * instead of null.
     */
    private List<ViosBean> viosBeanList = new ArrayList<>();

    /**
     * ID of the selected record, filled by checkSelectData and read by getPayCreateWfcl only after
     * the dialogs are confirmed; an empty string means nothing was selected.
     */
    private String selJdsbh = "";
    /**
     * First character of the selected record's wfxw value, sent as the bs parameter of the order
     * request.
     */
    private String selbs = "";

    /**
     * Set when the user opens a record's image, so the next onResume skips the reload and the
     * current selection survives the round trip.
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
        setToobar_title("行人、非机动车违法处理");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A reload replaces every bean with a fresh one from the server, which would drop the
        // user's selection, so it is skipped only for the image-screen return.
        if (!isSeeImgBack) {
            queryIllegalRecord();
        }

        // Cleared so that any later resume reloads the list again.
        isSeeImgBack = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mNotHandleAllNumTv = (TextView) findViewById(R.id.not_handle_num_tv);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setVisibility(View.GONE); // 隐藏全选按钮
        mIllegalNumTv = (TextView) findViewById(R.id.illegal_num_tv);
        mIllegalMoneyTv = (TextView) findViewById(R.id.illegal_money_tv);
        mPayBtn = (Button) findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) { //检查选中项并启动处理对话框
                checkSelectData();
            }
        });

        mEmptyView = (TextView) findViewById(R.id.empty_txt);
        listView = (MListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header rows count in the position reported by the wrapper list, so they are
                // subtracted; with one header, a tap at position 1 maps to viosBeanList index 0.
                int listPosition = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();

                ViosBean viosBean = viosBeanList.get(listPosition);

                if ("0".equals(viosBean.getZt())) { //0可以处理
                    //相当于单选按钮
                    for (int i = 0; i < viosBeanList.size(); i++) {
                        if (i == listPosition) {
                            if (viosBean.isSelected()) {
                                viosBean.setSelected(false);
                            } else {
                                viosBean.setSelected(true);
                            }
                        } else {
                            viosBeanList.get(i).setSelected(false);
                        }
                    }
                    //单选刷新
                    commonListAdapter.notifyDataSetChanged();
                    // Recomputes the selected count and fee shown at the bottom from the new
                    // selection.
                    refreshTotalNum();

                } else if ("1".equals(viosBean.getZt())) { //1已经处理
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_1));

                } else if ("2".equals(viosBean.getZt())) { //2申请银行处理链接
                    //请求后台
                    getOrderInfoWfcl(viosBean.getId());

                } else if ("3".equals(viosBean.getZt())) { //3处理中
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_3));

                } else if ("4".equals(viosBean.getZt())) { //4有异议订单
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_4));

                } else {  //错误
                    Utils.showToast(mContent, "错误");
                }
            }
        });
    }

    private void initListAdapter() {
        // Rows are recycled, so each branch below sets visibility, enabled and checked state
        // explicitly; otherwise a row could keep the checkbox or icon of the record it showed
        // before.
        commonListAdapter = new CommonListAdapter<ViosBean>(mContent, R.layout.item_non_veh_ill_handle, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, final int position, final ViosBean item) {
                CheckBox checkBox = (CheckBox) viewHolder.getContentView().findViewById(R.id.checkbox);
                ImageView imageView = (ImageView) viewHolder.getContentView().findViewById(R.id.handle_status);

                // Only status "0" rows get a usable checkbox; the checked state mirrors the bean's
                // selected flag.
                if ("0".equals(item.getZt())) { //0可以处理
                    viewHolder.getContentView().setBackgroundResource(R.color.white);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setEnabled(true);
                    imageView.setVisibility(View.GONE);
                    if (item.isSelected()) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }

                } else {//不可以操作的，背景都为灰色不可操作
                    // Rows with any other status are greyed, lose the checkbox and show a status
                    // icon instead.
                    viewHolder.getContentView().setBackgroundResource(R.color.gray_60);
                    imageView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);

                    if ("1".equals(item.getZt())) { //1已经处理
                        imageView.setImageResource(R.drawable.handle_no);
                    } else if ("2".equals(item.getZt())) { //2申请银行处理链接
                        imageView.setImageResource(R.drawable.handle_paying);
                    } else if ("3".equals(item.getZt())) { //3处理中
                        imageView.setImageResource(R.drawable.handle_handling);
                    } else if ("4".equals(item.getZt())) { //4有异议订单
                        // Status "3" and "4" share the same icon; the tap handler tells them apart
                        // with different toasts.
                        imageView.setImageResource(R.drawable.handle_handling);
                    } else { //错误
                        // An unknown status shows neither checkbox nor icon.
                        imageView.setVisibility(View.GONE);
                    }
                }
                viewHolder.setTextForTextView(R.id.illegal_date, item.getWfsj());
                viewHolder.setTextForTextView(R.id.illegal_address, item.getWfdz());
                viewHolder.setTextForTextView(R.id.illegal_action, item.getWfms());
                viewHolder.setTextForTextView(R.id.illegal_traffic, item.getJtfs());
                // The fee text is the same fkje string that refreshTotalNum parses and sums.
                viewHolder.setTextForTextView(R.id.money_txt, item.getFkje() + "元");

                ImageView illegalImg = (ImageView) viewHolder.getContentView().findViewById(R.id.illegal_img);
                // A new listener is set on every bind so it captures the item now shown in the
                // recycled row.
                illegalImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be set before starting the image screen so onResume sees it on
                        // return.
                        isSeeImgBack = true;
                        NonVehIllegalImgShowActivity.push(mContent, NonVehIllegalImgShowActivity.class, item.getId(), "");
                    }
                });
            }
        };
    }

    /**
     * Sets the selected flag of every status "0" row to isAllCheck and refreshes the list; rows in
     * other states keep their flag.
     */
    private void updateListSelState(boolean isAllCheck) {
        if (viosBeanList != null || commonListAdapter != null) {
            for (ViosBean viosBean : viosBeanList) {
                if (itemCheckIsEnable(viosBean)) {
                    viosBean.setSelected(isAllCheck);
                }
            }
            commonListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps mCheckBox in step with the rows when notified of a change. If it is checked, it is
     * unchecked as soon as one selectable row is unselected. If it is unchecked, it becomes
     * checked only when at least one row is selectable and all selectable rows are selected.
     * Example: statuses "0" (selected) and "1" give checked. An empty list leaves the box as it
     * is.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if (viosBeanList == null || viosBeanList.size() == 0) {
                return;
            }

            if (mCheckBox.isChecked()) { //已经勾选了全部按钮
                // 所有可以操作的选项是否全部选中，如果有一个没被选中，则改变全选按钮的状态
                for (ViosBean viosBean : viosBeanList) {
                    if (itemCheckIsEnable(viosBean) && !viosBean.isSelected()) { //有一个没被选中
                        mCheckBox.setChecked(false);
                        break;
                    }
                }
            } else { // 没勾选全选按钮
                if (!isAllNotEnable()) { //有可处理的选项时，按是否全部选中设置全选按钮
                    boolean initSel = true;
                    for (ViosBean viosBean : viosBeanList) {
                        if (itemCheckIsEnable(viosBean) && !viosBean.isSelected()) {
                            initSel = false;
                            break;
                        }
                    }
                    mCheckBox.setChecked(initSel);
                } else {
                    mCheckBox.setChecked(false);
                }
            }
        }
    };

    /**
     * Only status "0" records can be selected and paid.
     */
    private boolean itemCheckIsEnable(ViosBean viosBean) {
        return "0".equals(viosBean.getZt()); // 可以的话返回true
    }

    /**
     * 当每一项都为不可操作的状态，返回true
     */
    private boolean isAllNotEnable() {
        // An empty list returns true, so callers treat it as having nothing to act on.
        for (ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) { //有一项可以操作就返回false
                return false;
            }
        }
        return true; //只有所有项都不能操作才返回true
    }

    /**
     * With isData false the list is emptied first, so the totals drop to zero, the empty view
     * shows and the pay button stops responding.
     */
    private void refreshUI(boolean isData) {
        // isData 是否有数据
        if (!isData) {
            viosBeanList.clear();
            commonListAdapter.notifyDataSetChanged();
        }
        // Runs after any clearing, so the totals never describe rows that are gone.
        refreshTotalNum();

        if (isData) {
            mEmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mPayBtn.setClickable(true);
            // The count is the size of the whole list, including rows in every status.
            mNotHandleAllNumTv.setText(String.format(getString(R.string.not_handle_illegal_num), viosBeanList.size()));
            commonListAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mPayBtn.setClickable(false);
            mNotHandleAllNumTv.setText(String.format(getString(R.string.not_handle_illegal_num), 0));
        }
    }

    /**
     * Counts and sums only selected rows. fkje must trim to a whole number, or Integer.valueOf
     * throws NumberFormatException. Example: one selected row with fkje " 200" gives num 1 and
     * money 200.
     */
    private void refreshTotalNum() {
        int num = 0;
        int money = 0;
        for (ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                num = num + 1;
                money = money + Integer.valueOf(viosBean.getFkje().trim());
            }
        }
        mIllegalNumTv.setText(String.valueOf(num));
        mIllegalMoneyTv.setText(String.valueOf(money));
    }

    private void queryIllegalRecord() {
        // Each showLoading is matched by closeLoading in both success and failure.
        showLoading();

        Map<String, Object> map = new HashMap<>();
        // Records are looked up by the user's ID number held in UserManager.
        map.put("idcard", UserManager.getInstance().getZjhm());
        Call<ResponseBody> call = NetworkClient.getAPI().selectIllegalbyId(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                vehIllegalVo = new Gson().fromJson(message, NonVehIllegalPayVo.class);
                // An empty or missing list goes to the no-data branch. In that case viosBeanList
                // is emptied and hidden and the pay button is made unclickable.
                if (vehIllegalVo != null && vehIllegalVo.getList() != null && vehIllegalVo.getList().size() > 0) {
                    List<ViosBean> temp = vehIllegalVo.getList();
                    if (temp != null) {
                        // Cleared and refilled rather than reassigned, because the adapter reads
                        // from this same list instance.
                        viosBeanList.clear();
                        viosBeanList.addAll(temp);
                    }
                    refreshUI(true);
                } else {
                    refreshUI(false);
                }
            }

            @Override
            public void failure(String message) {
                closeLoading();
                Utils.showToast(mContent, message);
                // A failed query also empties the list and disables paying, so stale rows are not
                // paid from.
                refreshUI(false);
            }
        }).callCallback);
    }

    /**
     * Returns without feedback when there are no rows or no row is selectable; otherwise it
     * records the selection and opens the confirmation dialog.
     */
    private void checkSelectData() {
        if (viosBeanList == null || viosBeanList.size() == 0) {
            return;
        }
        if (isAllNotEnable()) {
            return;
        }

        // Reset first so a selection from an earlier press is not reused.
        selJdsbh = "";
        selbs = "";
        // Keeps the last selected row found; with single selection that is the one row.
        // substring(0, 1) needs a non-empty wfxw.
        for (ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                selJdsbh = viosBean.getId();
                selbs = viosBean.getWfxw().substring(0, 1);
            }
        }

        // With no selected row, selJdsbh stays empty and the wfcl_num_0 message is shown instead
        // of the dialogs.
        if (TextUtils.isEmpty(selJdsbh) || selJdsbh.split(",").length == 0) {
            Utils.showToast(mContent, getString(R.string.wfcl_num_0));
            return;
        }

        showTipsDialog();
    }

    /**
     * Confirming this dialog moves on to the payer-detail dialog; dismissing it ends the flow with
     * the selection kept.
     */
    private void showTipsDialog() {
        CommonDialog tipsDialog = new CommonDialog(this, R.style.MyDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setContent(getString(R.string.tips_before_handle)).setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) { //启动显示要处理的记录和缴款人对话框
                showPayDetailDialog();
            }
        }).show();
    }

    /**
     * Builds a three-line summary of the payer's name, ID number and fine for the user to check
     * before paying.
     */
    private void showPayDetailDialog() {
        String nameLine = "姓        名：" + UserManager.getInstance().getXm();
        String idLine = "\n身份证号：" + UserManager.getInstance().getZjhm();
        // The amount is read from the displayed total, so it matches what refreshTotalNum last
        // wrote for the current selection.
        String moneyLine = "\n罚        款：" + mIllegalMoneyTv.getText().toString() + "元";
        String msg = nameLine + idLine + moneyLine;

        CreateWfclPayDialog payDialog = new CreateWfclPayDialog(this, R.style.MyDialog);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setContent(msg)
                .setTips(getString(R.string.non_veh_illegal_pay_tips))
                .setListener(new CreateWfclPayDialog.WfclPayDialogListener() {
                    @Override
                    public void onConfigOkListener(View v) {
                        BankPayGuide bankPayGuide = new BankPayGuide(mContent);
                        // The guide calls createUrl to start the order request, which reads
                        // selJdsbh and selbs as they are at that moment.
                        bankPayGuide.showBankPayGuideDialog(new BankPayGuide.createUrlListener() {
                            @Override
                            public void createUrl() {
                                getPayCreateWfcl(selJdsbh, selbs);
                            }
                        });
                    }
                });
        payDialog.show();
    }

    /**
     * Sends the user's phone, name and ID number with the record ID and bs. The selbs parameter
     * shadows the field of the same name.
     */
    private void getPayCreateWfcl(String selJdsbhStr, String selbs) {
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("jdsbh", selJdsbhStr);
        map.put("xm", UserManager.getInstance().getXm());
        map.put("sfzh", UserManager.getInstance().getZjhm());
        map.put("bs", selbs);
        Call<ResponseBody> call = NetworkClient.getAPI().getPayCreateXrfjWfcl(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                BankPayUrlVo payUrlVo = new Gson().fromJson(message, BankPayUrlVo.class);
                // Code 0 with a URL opens a web page titled 支付 that receives a WebVo serialised to
                // JSON. Code 0 without a URL shows nothing. Any other code shows the server
                // message if one is present.
                if (payUrlVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(payUrlVo.getRequrl())) {
                        WebProgressActivity.push(mContent, WebProgressActivity.class, "支付", new Gson().toJson(new WebVo("支付", payUrlVo.getRequrl())));
                    }
                } else {
                    if (!TextUtils.isEmpty(payUrlVo.getMsg())) {
                        Utils.showToast(mContent, payUrlVo.getMsg());
                    }
                }
            }

            @Override
            public void failure(String message) {
                // The loading indicator is closed on failure as well, after the message is shown.
                Utils.showToast(mContent, message);
                closeLoading();
            }
        }).callCallback);
    }

    /**
     * Used for status "2" rows, which already have a bank order: it asks the server for that order
     * by record ID xh instead of creating a new one.
     */
    private void getOrderInfoWfcl(String xh) {
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("xm", UserManager.getInstance().getXm());
        map.put("sfzh", UserManager.getInstance().getZjhm());
        map.put("xh", xh);
        Call<ResponseBody> call = NetworkClient.getAPI().payForXrfjWfcl(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                BankPayUrlVo payUrlVo = new Gson().fromJson(message, BankPayUrlVo.class);
                if (payUrlVo.getCode() == 0) {
                    // Both the message and the URL must be present; if either is empty, nothing is
                    // shown.
                    if (!TextUtils.isEmpty(payUrlVo.getMsg()) && !TextUtils.isEmpty(payUrlVo.getRequrl())) {
                        showOrderDialog(payUrlVo.getMsg(), payUrlVo.getRequrl());
                    }
                } else {
                    if (!TextUtils.isEmpty(payUrlVo.getMsg())) {
                        Utils.showToast(mContent, payUrlVo.getMsg());
                    }
                }
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
                closeLoading();
            }
        }).callCallback);
    }

    /**
     * Shows the server's order message; confirming hands the existing URL straight to the bank
     * guide, whereas the pay-button flow builds its URL through the createUrl callback.
     */
    private void showOrderDialog(String msg, final String requrl) {
        CommonDialog orderDialog = new CommonDialog(this, R.style.MyDialog);
        orderDialog.setCanceledOnTouchOutside(false);
        orderDialog.setContent(msg).setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                BankPayGuide bankPayGuide = new BankPayGuide(mContent);
                bankPayGuide.showBankPayGuideDialog(requrl);
            }
        }).show();
    }

}
