/*
 * Lists the violations already handled for the signed-in user's ID number, lets the user tick
 * unpaid ones, shows their count and total, and starts payment. onStart reloads the list from the
 * server each time the screen becomes visible. The reply replaces the contents of viosBeanList,
 * which the adapter draws. Each ViosBean keeps its own selected flag. Row taps, the select-all box
 * and dataSetObserver keep those flags and the box in step, and refreshTotalNum recomputes the
 * count and sum after each change. Paying sends the ticked decision numbers to create an order and
 * opens the returned URL in InformationWebActivity; a row already in payment asks the server for
 * its existing order instead.
 */
package com.fentalix.shtp.ui.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MyIllegaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 我的驾驶证已处理违法缴款
 */
public class DriverLicensePayActivity extends BaseActivity {
    private static final String TAG = DriverLicensePayActivity.class.getSimpleName();

    private TextView mEmptyTxt;
    private CheckBox mCheckBox;
    private TextView decideNumTxt;
    private TextView decideMoneyTxt;
    private Button contributionsBut;
    private ListView listView;
    /**
     * The same list object is handed to the adapter, so it is only ever cleared and refilled in
     * place, never reassigned.
     */
    private List<MyIllegaVo.ViosBean> viosBeanList = new ArrayList<>();
    private CommonListAdapter<MyIllegaVo.ViosBean> commonListAdapter;


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_driver_license_pay);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("我的驾驶证已处理违法缴款");

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here rather than in onAfterCreate refreshes statuses whenever the screen
        // returns to the front, for example after coming back from the payment page.
        queryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initViews.
        commonListAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    private void initViews() {
        mEmptyTxt = (TextView) findViewById(R.id.empty_txt);

        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list the box still flips its own checked state, but no item and no
                // total changes.
                if (viosBeanList != null && viosBeanList.size() != 0) {
                    // By the time onClick runs the CheckBox has already toggled itself, so
                    // isChecked is the state the user just chose.
                    if (((CheckBox) view).isChecked()) {
                        updateListSelState(true);
                    } else {
                        updateListSelState(false);
                    }
                    refreshTotalNum();
                }
            }
        });
        decideNumTxt = (TextView) findViewById(R.id.decide_num_txt);
        decideMoneyTxt = (TextView) findViewById(R.id.decide_money_txt);
        contributionsBut = (Button) findViewById(R.id.contributions_but);
        contributionsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewOrderJdsbh();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MyIllegaVo.ViosBean viosBean = viosBeanList.get(i);
                // Only status "0" rows toggle selection; "1" looks up the existing order, "2" and
                // "3" show a notice, and any other status does nothing.
                if ("0".equals(viosBean.getZt())) {
                    if (viosBean.isSelected()) {
                        viosBean.setSelected(false);
                    } else {
                        viosBean.setSelected(true);
                    }
                    // This also fires dataSetObserver, which re-syncs the select-all box with the
                    // new selection.
                    commonListAdapter.notifyDataSetChanged();
                    refreshTotalNum();
                } else {
                    if ("1".equals(viosBean.getZt())) {
                        //status0=1, //支付中
                        getOldOrderJdsbh(viosBean.getJdsbh());
                    } else if ("2".equals(viosBean.getZt())) {
                        //status0=2, //协查处理中
                        Utils.showToast(mContent, getString(R.string.tips_cljk_zt_2));
                    } else if ("3".equals(viosBean.getZt())) {
                        //status0=3, //无法缴款
                        Utils.showToast(mContent, getString(R.string.tips_cljk_zt_3));
                    }
                }
            }
        });
        // Registered after the adapter exists; from here every notifyDataSetChanged also runs
        // dataSetObserver.
        commonListAdapter.registerDataSetObserver(dataSetObserver);
    }

    private void initListAdapter() {
        // Rows are recycled, so each branch sets both the checkbox and icon visibility. Status "0"
        // rows are white with a checkbox that mirrors selected; every other status is grey with a
        // status icon, and an unknown status shows neither.
        commonListAdapter = new CommonListAdapter<MyIllegaVo.ViosBean>(mContent, R.layout.item_illegal_pay, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, MyIllegaVo.ViosBean item) {
                CheckBox checkBox = (CheckBox) viewHolder.getContentView().findViewById(R.id.checkbox);
                ImageView imageView = (ImageView) viewHolder.getContentView().findViewById(R.id.handle_status);
                if ("0".equals(item.getZt())) {
                    //status0=0, //未缴款
                    viewHolder.getContentView().setBackgroundResource(R.color.white);
                    checkBox.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    if (item.isSelected()) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    viewHolder.getContentView().setBackgroundResource(R.color.gray_60);
                    imageView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                    if ("1".equals(item.getZt())) {
                        //status0=1, //支付中
                        imageView.setImageResource(R.drawable.handle_paying);
                    } else if ("2".equals(item.getZt())) {
                        //status0=2, //协查处理中
                        imageView.setImageResource(R.drawable.handle_handling);
                    } else if ("3".equals(item.getZt())) {
                        //status0=3, //无法缴款
                        imageView.setImageResource(R.drawable.handle_no);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
                // Party, time, place, description, fine and late fee are shown as the raw strings
                // from the reply.
                viewHolder.setTextForTextView(R.id.party_name, item.getDsr());
                viewHolder.setTextForTextView(R.id.illegal_tiem, item.getWfsj());
                viewHolder.setTextForTextView(R.id.illegal_location, item.getWfdz());
                viewHolder.setTextForTextView(R.id.illegal_action, item.getWfms());
                viewHolder.setTextForTextView(R.id.fine_txt, item.getFkje() + "元");
                // znj has already been replaced with "0" in queryData when null, so this shows
                // "0元" rather than "null元".
                viewHolder.setTextForTextView(R.id.late_fee_txt, item.getZnj() + "元");
            }
        };
    }

    private void queryData() {
        Map<String, String> map = new HashMap<>();
        // The query is keyed only by the ID number held in AppSingleton.
        map.put("sfzh", AppSingleton.getZjhm());
        Call<ResponseBody> call = NetworkClient.getAPI().myVioNew(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                Gson gson = new Gson();
                MyIllegaVo decideVo = gson.fromJson(message, MyIllegaVo.class);
                // The list is shown only when the reply has a non-empty vios list; a null reply or
                // a null or empty list shows the empty text and clears old rows.
                if (decideVo != null
                        && decideVo.getVios() != null
                        && (decideVo.getVios() == null || decideVo.getVios().size() != 0)) {
                    setUIShow(true);
                    for (MyIllegaVo.ViosBean viosBean : decideVo.getVios()) {
                        // Defaulting a missing late fee lets refreshTotalNum parse it and keeps
                        // the row text readable.
                        if (viosBean.getZnj() == null) {
                            viosBean.setZnj("0");
                        }
                    }
                    // Cleared and refilled rather than replaced so the adapter keeps drawing this
                    // same list.
                    viosBeanList.clear();
                    viosBeanList.addAll(decideVo.getVios());
                    commonListAdapter.notifyDataSetChanged();
                } else {
                    setUIShow(false);
                    viosBeanList.clear();
                    commonListAdapter.notifyDataSetChanged();
                }
                //数据变化后重置选中数量和勾选框状态
                mCheckBox.setChecked(false);
                // Every reload drops all selections, so the count and total start again at 0 even
                // if the user had ticked rows before leaving.
                updateListSelState(false);
                refreshTotalNum();
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
            }
        }).callCallback);
    }

    private void setUIShow(boolean hasData) {
        if (hasData) {
            listView.setVisibility(View.VISIBLE);
            mEmptyTxt.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            mEmptyTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after every notifyDataSetChanged. A checked box is unchecked as soon as one selectable
     * row is not selected. An unchecked box becomes checked when there are selectable rows and all
     * of them are selected. Example: rows with status 0, 0, 1; ticking both "0" rows checks the
     * box, and the "1" row is ignored.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            //数据变化时同步全选勾选框状态：只要有一项可勾选的尚未勾选，就取消全选
            if (viosBeanList != null && viosBeanList.size() != 0) {
                // setChecked does not fire the box's OnClickListener, so changing it here does not
                // loop back into updateListSelState.
                if (mCheckBox.isChecked()) {
                    for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
                        if (itemCheckIsEnable(viosBean)) {
                            if (!viosBean.isSelected()) {
                                mCheckBox.setChecked(false);
                                return;
                            }
                        }
                    }
                } else {
                    if (!isAllNotEnable()) {
                        boolean isAll = true;
                        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
                            if (itemCheckIsEnable(viosBean)) {
                                if (!viosBean.isSelected()) {
                                    isAll = false;
                                    break;
                                }
                            }
                        }
                        mCheckBox.setChecked(isAll);
                    } else {
                        mCheckBox.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Only unpaid rows (status "0") can be selected or counted by select-all.
     */
    private boolean itemCheckIsEnable(MyIllegaVo.ViosBean viosBean) {
        return "0".equals(viosBean.getZt());
    }

    /**
     * Returns true when no row has status "0"; this includes an empty list.
     */
    private boolean isAllNotEnable() {
        boolean b = true;
        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) {
                b = false;
                break;
            }
        }
        return b;
    }

    //更新所有viosBeanList的选中状态，全选或全取消
    private void updateListSelState(boolean isAllCheck) {
        if (viosBeanList == null && commonListAdapter == null) {
            return;
        }
        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
            //只有可选择状态的item才更新选择状态
            if (itemCheckIsEnable(viosBean)) {
                viosBean.setSelected(isAllCheck);
            }
        }
        // The resulting observer pass leaves the box checked after a select-all, because every
        // selectable row is then selected.
        commonListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds fkje plus znj for each selected row and counts those rows. Example: rows with 200 and
     * 50, and 100 and 0, give a count of 2 and a total of 350. Both fields go through
     * Integer.valueOf, so they must be whole-number strings; a value such as "50.5" throws
     * NumberFormatException.
     */
    private void refreshTotalNum() {
        int countTmp = 0;
        int numTmp = 0;
        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                countTmp = countTmp + (Integer.valueOf(viosBean.getFkje().trim()) + Integer.valueOf(viosBean.getZnj().trim()));
                numTmp++;
            }
        }
        decideNumTxt.setText(String.valueOf(numTmp));
        decideMoneyTxt.setText(String.valueOf(countTmp));
    }

    /**
     * 创建新订单
     */
    private void createNewOrderJdsbh() {
        if (viosBeanList == null || viosBeanList.size() == 0) {
            return;
        }
        // Each selected number is put in front of the string. Example: selected A then B gives
        // "B,A," and the trailing-comma strip below turns it into "B,A", so the request lists them
        // in reverse order.
        String selJdsbhStr = "";
        for (MyIllegaVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                selJdsbhStr = viosBean.getJdsbh() + "," + selJdsbhStr;
            }
        }
        if (selJdsbhStr.startsWith(",")) {
            selJdsbhStr = selJdsbhStr.substring(1);
        }
        if (selJdsbhStr.endsWith(",")) {
            selJdsbhStr = selJdsbhStr.substring(0, selJdsbhStr.length() - 1);
        }
        // Nothing selected shows the jdsbh_num_0 notice and sends no request.
        if (TextUtils.isEmpty(selJdsbhStr) || selJdsbhStr.split(",").length == 0) {
            Utils.showToast(mContent, getString(R.string.jdsbh_num_0));
            return;
        }
        // At most 8 decision numbers go into one order; a ninth selection shows jdsbh_num_8 and
        // sends no request.
        if (selJdsbhStr.split(",").length > 8) {
            Utils.showToast(mContent, getString(R.string.jdsbh_num_8));
            return;
        }

        // Both callbacks below close the loading view, so it cannot stay on screen after a reply
        // or a failure.
        showLoading();
        Map<String, String> map = new HashMap<>();
        // The order request carries the phone number and token from AppSingleton, the current date
        // from DateUtil and the comma-separated decision numbers.
        map.put("sjhm", AppSingleton.getInstance().getPhone());
        map.put("qqsj", DateUtil.getDate());
        map.put("userToken", AppSingleton.getInstance().getToken());
        map.put("jdsbh", selJdsbhStr);
        Call<ResponseBody> call = NetworkClient.getAPI().getPayCreate(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                // If the reply lacks requrl, getString throws and a notice is shown.
                // The user stays on this screen, and the loading view is already closed.
                try {
                    JSONObject obj = new JSONObject(message);
                    String requrl = obj.getString("requrl");
                    InformationWebActivity.push(mContent, InformationWebActivity.class, "支付", requrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "支付地址获取失败");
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
     * 通过决定书编号获取url地址
     */
    private void getOldOrderJdsbh(String jdsbh) {
        // Reached only from a tap on a status "1" row; the loading view is closed in both
        // callbacks.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("jdsbh", jdsbh);
        Call<ResponseBody> call = NetworkClient.getAPI().payForOrderByJdsbhTwo(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                try {
                    JSONObject obj = new JSONObject(message);
                    String msg = obj.getString("msg");
                    String requrl = obj.getString("requrl");
                    // The prompt appears only when both msg and requrl are non-empty; a missing
                    // field shows a notice, empty ones leave the tap doing nothing visible.
                    if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(requrl)) {
                        showOldOrderPayDialog(msg, requrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "支付地址获取失败");
                }
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
                closeLoading();
            }
        }).callCallback);
    }

    //已有订单的支付提示对话框
    private void showOldOrderPayDialog(String msg, String requrl) {
        // Confirm opens the existing order's payment URL in the web page; cancel only dismisses
        // the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(mContent)
                .setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(requrl)) {
                            InformationWebActivity.push(mContent, InformationWebActivity.class, "支付", requrl);
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }
}
