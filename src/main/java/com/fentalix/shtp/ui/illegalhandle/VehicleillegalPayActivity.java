/*
 * Shows a list of records parsed from the JSON passed into the screen, lets the user select the
 * ones whose zt is "0", and keeps running totals of count, score and money. A DataSetObserver on
 * the adapter keeps the select-all check box in step with the per-row selection after every
 * notifyDataSetChanged. The pay button checks the score limits and the selection size, shows a
 * confirmation dialog, then posts the selected xh values to getPayCreateWfcl and opens the
 * returned requrl in InformationWebActivity. Tapping a row with zt "2" calls payForWfcl instead
 * and may show an AlertDialog linking to a URL. Every resume after the first re-queries drvSur and
 * resets the selection.
 */
package com.fentalix.shtp.ui.illegalhandle;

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
import com.fentalix.shtp.listener.NoDoubleClickListener;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.VehIllegalPayVo;
import com.fentalix.shtp.widget.CreateWfclPayDialog;
import com.fentalix.shtp.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 缴费信息 pay
 */
public class VehicleillegalPayActivity extends BaseActivity {

    private final static String TAG = VehicleillegalPayActivity.class.getSimpleName();
    private CheckBox mCheckBox;
    private TextView mIllegalNumTv;
    private TextView mIllegalScoreTv;
    private TextView mIllegalMoneyTv;
    private Button mPayBtn;
    private MListView listView;
    private CommonListAdapter<VehIllegalPayVo.ViosBean> commonListAdapter;
    /**
     * Replaced by the parsed records before initViews runs. After that it is only refilled in
     * place with clear and addAll, so the list object given to the adapter constructor stays the
     * one that changes.
     */
    private List<VehIllegalPayVo.ViosBean> viosBeanList = new ArrayList<>();
    private String hphm;
    private String hpzl;
    private String hpzlstr;
    private String fdjh6;
    private String isbd;
    private String bs;
    private VehIllegalPayVo vehIllegalVo;
    private CreateWfclPayDialog createWfclPayDialog;
    /**
     * Read from getWfjf as an integer and checked against the selected score in showTipsDialog.
     */
    private int beforeScore = 0;  //修改前分数
    /**
     * The selected records' xh values joined with commas. It is rebuilt in showTipsDialog and read
     * later by the dialog's confirm listener, so it must hold the last built value when the user
     * confirms.
     */
    private String selJdsbhStr = ""; //所选中的缴单

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_vehicle_illegal_pay);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        // key_bundle_flags holds semicolon-separated values in a fixed order: hphm, hpzlstr, hpzl,
        // fdjh6, isbd. For example, "A;B;C;D;E" gives the title "A(B)" and fills hpzl, fdjh6 and
        // isbd with C, D and E.
        if (key_bundle_flags.split(";").length > 1) {
            hphm = key_bundle_flags.split(";")[0];
            hpzlstr = key_bundle_flags.split(";")[1];
            setToobar_title(hphm + "(" + hpzlstr + ")");
            hpzl = key_bundle_flags.split(";")[2];
            fdjh6 = key_bundle_flags.split(";")[3];
            isbd = key_bundle_flags.split(";")[4];
        }
        vehIllegalVo = new Gson().fromJson(key_json, VehIllegalPayVo.class);
        // If key_json does not parse into an object, the screen closes before any view or adapter
        // is created. The return keeps initViews from running on a null object.
        if (vehIllegalVo == null) {
            finish();
            return;
        }
        // Must be assigned before initViews, because initListAdapter passes this list to the
        // adapter constructor.
        viosBeanList = vehIllegalVo.getVios();
        initViews();
        bs = vehIllegalVo.getBs();
        // When wfjf is missing, beforeScore keeps its default of 0.
        if (vehIllegalVo.getWfjf() != null) {
            beforeScore = Integer.valueOf(vehIllegalVo.getWfjf());
        }
    }

    /**
     * The first onResume follows onAfterCreate, which already has data from key_json, so no query
     * is needed then. Later resumes, such as returning from the payment web screen, fetch fresh
     * records.
     */
    private boolean isFirstComeIn = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstComeIn) {
            queryIllegalRecord();
        }
        isFirstComeIn = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer that initViews registered. The adapter may be null here if the
        // screen closed early in onAfterCreate.
        if (commonListAdapter != null) {
            commonListAdapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    private void initViews() {
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viosBeanList == null || viosBeanList.size() == 0) {
                    return;
                }
                // isChecked already reflects the new state at click time. Only records that
                // itemCheckIsEnable accepts change, so rows with any other zt keep their selection
                // flag.
                boolean ischeck = ((CheckBox) v).isChecked();   //状态变化后的状态
                if (ischeck) {   //全选
                    updateListSelState(true);
                } else { //反选
                    updateListSelState(false);
                }
                refreshTotalNum();
            }
        });

        mIllegalNumTv = (TextView) findViewById(R.id.illegal_num_tv);
        mIllegalScoreTv = (TextView) findViewById(R.id.illegal_score_tv);
        mIllegalMoneyTv = (TextView) findViewById(R.id.illegal_money_tv);
        mPayBtn = (Button) findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showTipsDialog();
            }
        });

        listView = (MListView) findViewById(R.id.listView);
        initListAdapter();
        listView.setAdapter(commonListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view can carry header rows, so the adapter position is shifted by the
                // header count before it indexes viosBeanList.
                position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                VehIllegalPayVo.ViosBean viosBean = viosBeanList.get(position);
                // Only zt "0" toggles selection. The other values show a message, and "2" requests
                // order information, which may lead to showOrderDialog.
                if ("0".equals(viosBean.getZt())) {
                    if (viosBean.isSelected()) {
                        viosBean.setSelected(false);
                    } else {
                        viosBean.setSelected(true);
                    }
                    commonListAdapter.notifyDataSetChanged();
                    refreshTotalNum();
                } else if ("1".equals(viosBean.getZt())) {   //1已缴费
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_1));
                } else if ("2".equals(viosBean.getZt())) {  // 2请先支付违法处理费
                    //出现支付提示
                    getOrderInfoWfcl(viosBean.getXh());
                } else if ("3".equals(viosBean.getZt())) {   //3  处理中，请稍后查询结果。
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_3));
                } else if ("4".equals(viosBean.getZt())) {  //违法记录状态为未缴且不能操作
                    Utils.showToast(mContent, getString(R.string.tips_vehicle_pay_zt_4));
                } else {
                    Utils.showToast(mContent, "错误");
                }
            }
        });
        // Registered after the adapter exists. From here on, each notifyDataSetChanged runs
        // onChanged, which corrects the select-all box.
        commonListAdapter.registerDataSetObserver(dataSetObserver);
    }


    /**
     * 监听每次数据的变化
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        // Programmatic setChecked does not fire the box's OnClickListener, so these corrections
        // never trigger a select-all or deselect-all.
        @Override
        public void onChanged() {
            super.onChanged();
            if (viosBeanList == null || viosBeanList.size() == 0) {
                return;
            }
            // If the box is checked but any selectable record is unselected, the box is cleared.
            // Records with other zt values are ignored.
            if (mCheckBox.isChecked()) {
                for (VehIllegalPayVo.ViosBean viosBean : viosBeanList) {
                    if (itemCheckIsEnable(viosBean)) {
                        if (!viosBean.isSelected()) {
                            mCheckBox.setChecked(false);
                            break;
                        }
                    }
                }
            } else {
                // The unchecked box becomes checked only when at least one record is selectable
                // and all selectable ones are selected. For example, with zt values "0","0","1"
                // and both "0" rows selected, the box turns checked. If every record has a non-"0"
                // zt, the box stays cleared.
                if (!isAllNotEnable()) {
                    boolean flag = true;
                    for (VehIllegalPayVo.ViosBean viosBean : viosBeanList) {
                        if (itemCheckIsEnable(viosBean)) {
                            if (!viosBean.isSelected()) {
                                flag = false;
                                break;
                            }
                        }
                    }
                    mCheckBox.setChecked(flag);
                } else {
                    mCheckBox.setChecked(false);
                }
            }
        }
    };

    private void initListAdapter() {
        commonListAdapter = new CommonListAdapter<VehIllegalPayVo.ViosBean>(mContent, R.layout.item_illegal_handle, viosBeanList) {
            @Override
            protected void fillItemData(CommonListViewHolder helper, int position, VehIllegalPayVo.ViosBean item) {
                // Row views are looked up on each bind. Every branch sets the check box state, so
                // reused row views do not keep an earlier row's state.
                CheckBox checkBox = (CheckBox) helper.getContentView().findViewById(R.id.checkbox);
                ImageView ivHandleStatus = (ImageView) helper.getContentView().findViewById(R.id.handle_status);
                if ("0".equals(item.getZt())) {
                    helper.getContentView().setBackgroundResource(R.color.white);
                    checkBox.setVisibility(View.VISIBLE);
                    ivHandleStatus.setVisibility(View.GONE);
                    if (item.isSelected()) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    // Rows with any zt other than "0" get a gray background and a hidden, disabled
                    // check box. The status image is chosen by the zt value, and an unknown value
                    // hides it as well.
                    helper.getContentView().setBackgroundResource(R.color.gray_60);
                    ivHandleStatus.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                    if ("1".equals(item.getZt())) {   //1已缴费
                        ivHandleStatus.setImageResource(R.drawable.handle_no);
                    } else if ("2".equals(item.getZt())) {  // 2请先支付违法处理费
                        ivHandleStatus.setImageResource(R.drawable.handle_paying);
                    } else if ("3".equals(item.getZt())) {   //3  处理中，请稍后查询结果。
                        ivHandleStatus.setImageResource(R.drawable.handle_handling);
                    } else if ("4".equals(item.getZt())) {
                        ivHandleStatus.setImageResource(R.drawable.handle_handling);
                    } else {
                        ivHandleStatus.setVisibility(View.GONE);
                    }
                }
                helper.setTextForTextView(R.id.illegal_date, item.getWfsj());
                helper.setTextForTextView(R.id.illegal_address, item.getWfdz());
                helper.setTextForTextView(R.id.illegal_action, item.getWfms());
                helper.setTextForTextView(R.id.illegal_office, item.getFxjgmc());
                // wfjfs and fkje are shown as returned, with unit suffixes appended.
                helper.setTextForTextView(R.id.score_txt, item.getWfjfs() + "分");
                helper.setTextForTextView(R.id.money_txt, item.getFkje() + "元");

            }
        };
    }

    /**
     * The single selectability rule used by select-all, the observer and isAllNotEnable. The row
     * click handler and the row binder compare zt to "0" directly.
     */
    private boolean itemCheckIsEnable(VehIllegalPayVo.ViosBean viosBean) {
        return "0".equals(viosBean.getZt());  //当前状态为0,可以缴费
    }

    /**
     * 是否都不满足可选条件
     */
    private boolean isAllNotEnable() {
        // Returns true for an empty list, which makes the observer clear the select-all box.
        for (VehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新列表选择状态
     */
    private void updateListSelState(boolean flag) {
        if (viosBeanList == null && commonListAdapter == null) {
            return;
        }
        for (VehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (itemCheckIsEnable(viosBean)) {
                viosBean.setSelected(flag);
            }
        }
        // Triggers the DataSetObserver, which re-evaluates the select-all box against the new
        // flags.
        commonListAdapter.notifyDataSetChanged();
    }

    /**
     * 重新计算条数，金额，分数
     */
    private void refreshTotalNum() {
        // Sums every record whose selected flag is set. For example, two selected records with
        // wfjfs " 3" and "2" and fkje "200" and "100" show count 2, score 5 and money 300. Each
        // selected record's values must be integer text after trimming, or Integer.valueOf throws.
        int selectNumb = 0;
        int score = 0;
        int money = 0;
        for (VehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                selectNumb++;
                score += Integer.valueOf(viosBean.getWfjfs().trim());
                money += Integer.valueOf(viosBean.getFkje().trim());
            }
        }
        mIllegalNumTv.setText(String.valueOf(selectNumb));
        mIllegalScoreTv.setText(String.valueOf(score));
        mIllegalMoneyTv.setText(String.valueOf(money));
    }

    /**
     * 展示提示Dialog
     */
    private void showTipsDialog() {
        if (viosBeanList == null || viosBeanList.size() == 0) {
            return;
        }
        // Blocks payment outright once beforeScore reaches 12, before the selection is even looked
        // at.
        if (beforeScore >= 12) {
            Utils.showToast(mContent, getString(R.string.vehicle_score_greater_12));
            return;
        }
        // Parses the score total that refreshTotalNum last wrote, so the check uses the displayed
        // selection. For example, beforeScore 9 and a selected score of 3 sum to 12, and the
        // message is formatted with 9 and 11 - 9 = 2.
        int numb = Integer.valueOf(mIllegalScoreTv.getText().toString().trim());
        if (beforeScore + numb >= 12) {
            Utils.showToast(mContent, String.format(getString(R.string.vehicle_score_tips), beforeScore, 11 - beforeScore));
            return;
        }
        selJdsbhStr = "";
        // Each xh is prepended, so the string lists the selections in reverse list order. For
        // example, selected xh values A then B build "B,A,", and the trailing comma is removed
        // next.
        for (VehIllegalPayVo.ViosBean viosBean : viosBeanList) {
            if (viosBean.isSelected()) {
                selJdsbhStr = viosBean.getXh() + "," + selJdsbhStr;
            }
        }
        if (selJdsbhStr.startsWith(",")) {
            selJdsbhStr = selJdsbhStr.substring(1);
        }
        if (selJdsbhStr.endsWith(",")) {
            selJdsbhStr = selJdsbhStr.substring(0, selJdsbhStr.length() - 1);
        }
        // Catches the case where nothing is selected and the string is left empty.
        if (TextUtils.isEmpty(selJdsbhStr) || selJdsbhStr.split(",").length == 0) {
            Utils.showToast(mContent, getString(R.string.wfcl_num_0));
            return;
        }
        // More than eight selected records are refused before the dialog is built.
        if (selJdsbhStr.split(",").length > 8) {
            Utils.showToast(mContent, getString(R.string.wfcl_num_8));
            return;
        }
        //提示框数据
        StringBuilder tipsStrBuiler = new StringBuilder();
        tipsStrBuiler.append("姓        名：" + AppSingleton.getXm());
        // The label in front of the ID number depends on whether the object's getFkje() is 0. The
        // value shown after the label is the same in both cases.
        if (vehIllegalVo.getFkje() == 0) {
            tipsStrBuiler.append("\n驾驶证号：" + AppSingleton.getZjhm());
        } else {
            tipsStrBuiler.append("\n身份证号：" + AppSingleton.getZjhm());
        }
        tipsStrBuiler.append("\n号牌号码：" + hphm);
        tipsStrBuiler.append("\n号牌种类：" + hpzlstr);
        tipsStrBuiler.append("\n记        分：" + mIllegalScoreTv.getText().toString() + "分");
        tipsStrBuiler.append("\n罚        款：" + mIllegalMoneyTv.getText().toString() + "元");
        String content = tipsStrBuiler.toString();
        // The dialog is created once and reused. Its listener is replaced on every call, and the
        // confirm action sends whatever selJdsbhStr holds at confirm time.
        if (createWfclPayDialog == null) {
            createWfclPayDialog = new CreateWfclPayDialog(this, R.style.framedialog);
        }
        createWfclPayDialog.setContent(content).setListener(new CreateWfclPayDialog.WfclPayDialogListener() {
            @Override
            public void onConfigOkListener(View v) {
                getPayCreateWfcl(selJdsbhStr);
            }
        });
        createWfclPayDialog.show();
    }

    /**
     * 查询违法记录
     */
    private void queryIllegalRecord() {
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getPhone());
        map.put("sfzh", AppSingleton.getZjhm());
        map.put("hphm", hphm);
        map.put("hpzl", hpzl);
        map.put("fdjh6", fdjh6);
        map.put("isbd", isbd);  //是否绑定车辆
        // Only page 1 is requested, so the list shows just that page of results.
        map.put("pageNo", 1);
        Call<ResponseBody> call = NetworkClient.getAPI().drvSur(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                vehIllegalVo = new Gson().fromJson(body, VehIllegalPayVo.class);
                // If the reply has no records, the list is emptied and the selection and totals
                // are reset; the score is left as it was.
                if (vehIllegalVo != null && vehIllegalVo.getCount() > 0) {
                    List<VehIllegalPayVo.ViosBean> tempList = vehIllegalVo.getVios();
                    if (tempList != null) {
                        viosBeanList.clear();
                        viosBeanList.addAll(tempList);
                    }
                    // In the success path, the records are replaced, bs and beforeScore are
                    // refreshed (beforeScore becomes 0 when wfjf is absent), and every selection
                    // flag is cleared before the totals are recomputed. This keeps the box and
                    // totals at zero and unchecked after each refresh.
                    commonListAdapter.notifyDataSetChanged();
                    bs = vehIllegalVo.getBs();
                    if (vehIllegalVo.getWfjf() != null) {
                        beforeScore = Integer.valueOf(vehIllegalVo.getWfjf());
                    } else {
                        beforeScore = 0;
                    }
                    mCheckBox.setChecked(false);
                    updateListSelState(false);
                    refreshTotalNum();
                } else {
                    viosBeanList.clear();
                    commonListAdapter.notifyDataSetChanged();
                    mCheckBox.setChecked(false);
                    refreshTotalNum();
                }
            }

            @Override
            public void failure(String faildMsg) {
                // On failure the current list, selection and totals stay as they were.
                Utils.showToast(mContent, faildMsg);
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }


    /**
     * post查询缴费Order
     */
    private void getPayCreateWfcl(String selJdsbhStr) {
        // Loading is shown before the request, and both callbacks close it so it does not stay on
        // screen.
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getPhone());
        // Sends the comma-joined xh string built in showTipsDialog, along with the bs value from
        // the most recent parse.
        map.put("jdsbh", selJdsbhStr);   //缴单序号
        map.put("xm", AppSingleton.getXm());
        map.put("sfzh", AppSingleton.getZjhm());
        map.put("bs", bs);
        Call<ResponseBody> call = NetworkClient.getAPI().getPayCreateWfcl(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                closeLoading();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // The server returns the payment page address, which opens in the web screen.
                    // A missing key is caught and an error message is shown.
                    String requrl = jsonObject.getString("requrl");
                    InformationWebActivity.push(mContent, InformationWebActivity.class, "支付", requrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "错误");
                }
            }

            @Override
            public void failure(String faildMsg) {
                Utils.showToast(mContent, faildMsg);
                closeLoading();
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }


    /**
     * 提示支付
     */
    private void getOrderInfoWfcl(String xh) {
        // Requests order information for a single record, identified by its xh, when a row with zt
        // "2" is tapped.
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("xm", AppSingleton.getXm());
        map.put("sfzh", AppSingleton.getZjhm());
        map.put("xh", xh);   //缴单序号
        Call<ResponseBody> call = NetworkClient.getAPI().payForWfcl(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String body) {
                closeLoading();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Both fields must be present and non-empty for the prompt to show. A missing
                    // field shows an error message; empty ones show nothing after loading closes.
                    String msg = jsonObject.getString("msg");
                    String requrl = jsonObject.getString("requrl");
                    if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(requrl)) {
                        showOrderDialog(msg, requrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, "错误");
                }
            }

            @Override
            public void failure(String faildMsg) {
                Utils.showToast(mContent, faildMsg);
                closeLoading();
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }


    /**
     * The positive button opens requrl in the web screen titled for payment. The negative button
     * only dismisses the dialog. The requrl check repeats the one the caller already made.
     */
    private void showOrderDialog(String msg, final String requrl) {
        new AlertDialog.Builder(mContent)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(requrl)) {
                            InformationWebActivity.push(mContent, InformationWebActivity.class, "支付", requrl);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
