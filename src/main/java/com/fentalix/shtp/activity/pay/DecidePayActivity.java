/*
 * Screen where the user collects traffic penalty decision numbers and pays for them together. A
 * number can be typed and queried, scanned from a barcode or QR code, or passed in when the screen
 * is opened from another screen. Each number is checked locally, then queried on the server, and
 * the answer is added to the top of a list of at most eight entries. The list is shared with the
 * adapter, and each refresh of the adapter also updates the count and total. The pay button sends
 * every listed number to order creation, and the list is emptied on resume once the shared order
 * flag has been set.
 */
package com.fentalix.shtp.activity.pay;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.main.Tab1Fragment;
import com.fentalix.shtp.activity.query.IllegalResultFragment;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.PayCenter;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.DecideVo;
import com.fentalix.shtp.widget.ClearEditText;
import com.fentalix.shtp.widget.CommonDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 决定书缴费
 *
 */
public class DecidePayActivity extends BaseActivity {
    /**
     * Request code for the scanner activity; onActivityResult reads a scan only when the result
     * carries this code.
     */
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final String TAG = "DecidePayActivity";
    private ImageView mQRCodeScan;
    private ClearEditText mDecideNumEdt;
    private ImageView mDecideQuery;
    private TextView mExampleShow;
    private TextView mTotalNum;
    private TextView mTotalMoney;
    private Button mPayBtn;
    private ListView listView;
    private CommonListAdapter<DecideVo> commonListAdapter;
    /**
     * The adapter holds this same list instance, so the list is changed here and then the adapter
     * is notified.
     */
    private List<DecideVo> decideVoList = new ArrayList<>();
    /**
     * Kept as a field so the click listener inside the dialog's own layout can dismiss it.
     */
    private AlertDialog hintD = null;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("决定书缴款");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When opened from either of these screens, key_json holds a decision number, which is
        // queried as a scanned one ("2").
        if (key_bundle_flags.contains(IllegalResultFragment.TAG) || key_bundle_flags.contains(Tab1Fragment.TAG)) {
            queryJdsbhVio(key_json, "2");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset the shared flag before clearing, so the list and input are emptied once per set
        // flag, not on every resume.
        if (MyApplication.isCreatedOrder) {
            MyApplication.isCreatedOrder = false;
            if (decideVoList != null && decideVoList.size() > 0) {
                decideVoList.clear();
                // Notifying also recalculates the count and total through the adapter's override.
                commonListAdapter.notifyDataSetChanged();
            }
            mDecideNumEdt.setText("");
        }
    }

    private void initViews() {
        mQRCodeScan = (ImageView) findViewById(R.id.tab_right_img);
        mQRCodeScan.setImageResource(R.drawable.pay_scan);
        mQRCodeScan.setVisibility(View.VISIBLE);
        mQRCodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner starts only from the success callback, after the camera permission
                // check passes.
                PermissionManager permissionManager = new PermissionManager(mContent);
                permissionManager.setPermsCallBack(new PermissionManager.PermsCallBack() {
                    @Override
                    public void success() {
                        startScan();
                    }
                });
                permissionManager.startCheckSuccess(new String[]{Manifest.permission.CAMERA});
            }
        });
        mDecideNumEdt = findViewById(R.id.decide_content_edt);
        mDecideQuery = findViewById(R.id.decide_scan_icon);
        mDecideQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed numbers are tagged "1", so the query does not write them back into the
                // input box.
                queryJdsbhVio(mDecideNumEdt.getText().toString().trim(), "1");
            }
        });
        mExampleShow = findViewById(R.id.decide_wenhao_icon);
        mExampleShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exampleShowDetails();
            }
        });
        mTotalNum = findViewById(R.id.decide_num_txt);
        mTotalMoney = findViewById(R.id.decide_money_txt);
        mPayBtn = findViewById(R.id.contributions_but);
        mPayBtn.setOnClickListener(new View.OnClickListener() {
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any row asks whether to remove that decision from the list.
                showItemDelDialog(position);
            }
        });
    }

    private void initListAdapter() {
        // Reuses the violation row layout, hiding its checkbox and handling status because rows
        // here cannot be selected.
        commonListAdapter = new CommonListAdapter<DecideVo>(mContent, R.layout.item_illegal_pay, decideVoList) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, int position, DecideVo vo) {
                View checkBox = holder.getContentView().findViewById(R.id.checkbox);
                checkBox.setVisibility(View.GONE);
                View handleSta = holder.getContentView().findViewById(R.id.handle_status);
                handleSta.setVisibility(View.GONE);

                holder.setTextForTextView(R.id.party_name, vo.getDsr());
                holder.setTextForTextView(R.id.illegal_tiem, vo.getWfsj());
                holder.setTextForTextView(R.id.illegal_location, vo.getWfdz());
                holder.setTextForTextView(R.id.illegal_action, vo.getWfms());
                // Amounts get a currency suffix and the overdue count a day suffix; late fee is
                // never null here because the query sets it to "0" first.
                holder.setTextForTextView(R.id.fine_txt, vo.getFkje() + "元");
                holder.setTextForTextView(R.id.late_fee_txt, vo.getZnj() + "元");
                holder.setTextForTextView(R.id.zje_txt, vo.getZje() + "元");
                holder.setTextForTextView(R.id.over_date_txt, vo.getYqts() + "天");
                holder.setTextForTextView(R.id.date_dealwith, vo.getClsj());
            }

            @Override
            public void notifyDataSetChanged() {
                // Call the parent first so the rows redraw, then bring the count and money total
                // in line with the new list.
                super.notifyDataSetChanged();
                refreshTotalNum();
            }
        };
    }

    private void showItemDelDialog(final int position) {
        new AlertDialog.Builder(mContent)
                .setTitle("提醒")
                .setMessage("是否删除当前决定书?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (decideVoList != null) {
                            // Removing shifts later rows up, so the notify that follows redraws
                            // them and refreshes the totals.
                            decideVoList.remove(position);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * 刷新Total数量;
     */
    private void refreshTotalNum() {
        // The count is the list size, and the money total sums each entry's zje, trimmed and
        // parsed as a double.
        mTotalNum.setText(String.valueOf(decideVoList.size()));
        double totalMount = 0;
        for (DecideVo vo : decideVoList) {
            double balance = Double.valueOf(vo.getZje().trim());
            totalMount = totalMount + balance;
        }
        BigDecimal b = BigDecimal.valueOf(totalMount);
        // Rounds half up to two places. For example, totals 100 and 50.5 give 150.5, which rounds
        // to 151, so the difference is not zero and "150.5" is shown.
        double totalMountRound = b.setScale(2, RoundingMode.HALF_UP).doubleValue();
        long shouldBalanceRound = Math.round(totalMountRound);//整数金额时不显示小数
        double deviationBalance = totalMountRound - shouldBalanceRound;
        // With totals 100 and 50 the sum is 150.0, the difference is zero, and the cast shows
        // "150" with no decimal part.
        if (deviationBalance == 0) {
            mTotalMoney.setText(String.valueOf((long) totalMountRound));
        } else {
            mTotalMoney.setText(String.valueOf(totalMountRound));
        }
    }

    /**
     * 显示决定书编号示例
     */
    private void exampleShowDetails() {
        // Inflates a hint layout showing a sample image of where the decision number is printed;
        // tapping the layout closes it.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_hint_long, (ViewGroup) findViewById(R.id.dialog_hint2));
        ImageView hintIcon = contentView.findViewById(R.id.hint_icon);
        LinearLayout hintDialog = contentView.findViewById(R.id.ll_click);
        hintDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hintD != null) {
                    hintD.dismiss();
                }
            }
        });
        hintIcon.setImageResource(R.drawable.hint_jds);
        hintD = new AlertDialog.Builder(this).create();
        hintD.setView(contentView);
        hintD.show();
    }


    /**
     * 启动zxing的扫描
     */
    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    String scanResult = data.getStringExtra("result");
                    // Barcodes such as "*X*" carry the number between two asterisks; the length
                    // check makes sure there is something to strip.
                    if (scanResult.length() > 1 && scanResult.startsWith("*") && scanResult.endsWith("*")) {
                        //以*开头，以*结尾的条码，去掉开头/结尾的*，剩下的字符串就是决定书编号
                        String jdsbh = scanResult.substring(1, scanResult.length() - 1);
                        queryJdsbhVio(jdsbh, "2");
                        return;
                    }
                    //缴费页面二维码格式
                    if (scanResult.contains("https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?")) {
                        // Payment-page codes carry JSON after "param="; adding 6 skips that
                        // prefix, and the JSON's jdsbh field is DES-decoded with a fixed key.
                        int index = scanResult.lastIndexOf("param=");
                        if (index == -1) {
                            Utils.showToast(mContent, getString(R.string.scan_qr_code));
                            return;
                        }
                        String nStr = scanResult.substring(index + 6);
                        try {
                            JSONObject jsonObject = new JSONObject(nStr);
                            String jdsbh = DES.decode(jsonObject.getString("jdsbh"), "smpay608");
                            // Shows the decoded number even if the checks in the query later
                            // reject it.
                            mDecideNumEdt.setText(jdsbh);
                            queryJdsbhVio(jdsbh, "2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Bad JSON or a decoding error gives the same toast as a missing
                            // "param=".
                            Utils.showToast(mContent, getString(R.string.scan_qr_code));
                        }
                        return;
                    }

                    //其它二维码格式：取bn参数
                    int bnStartIndex = scanResult.lastIndexOf("bn=");
                    // Other codes use the last "bn=" parameter; with none, the whole scanned text
                    // is treated as the number.
                    if (bnStartIndex == -1) {
                        //找不到bn=：直接取全部字符即可；
                        queryJdsbhVio(scanResult, "2");
                    } else {
                        // From "x?a=1&bn=ABC&c=2" this keeps "bn=ABC&c=2", splits on "&", and the
                        // "bn=" piece yields "ABC".
                        String tempStr = scanResult.substring(bnStartIndex);
                        String bntemp = "";
                        String[] array = tempStr.split("&");
                        for (String a : array) {
                            if (a.startsWith("bn=")) {
                                bntemp = a.replaceFirst("bn=", "");
                                break;
                            }
                        }
                        queryJdsbhVio(bntemp, "2");
                    }
                }
                break;
        }
    }

    /**
     * 查询决定书号
     */
    private void queryJdsbhVio(String jdsbh, final String fromStr) {
        // Only lengths 10, 15 and 16 pass here; length 10 is then refused with its own message,
        // and the rest must start with "31".
        if (TextUtils.isEmpty(jdsbh)
                || !(jdsbh.length() == 10 || jdsbh.length() == 15 || jdsbh.length() == 16)) {
            Utils.showToast(mContent, getString(R.string.input_right_decide_num));
            return;
        }

        if (jdsbh.length() == 10) {
            Utils.showToast(mContent, getString(R.string.decide_num_10_error));
            return;
        }

        //不是以31开头的提示
        if (!jdsbh.startsWith("31")) {
            Utils.showToast(mContent, getString(R.string.decide_num_not_start_31));
            return;
        }

        //验证十六位的决定书编号是否正确
        if (jdsbh.length() == 16) {
            // Check for 16-character numbers: the nine characters at indexes 6 to 14 are read as
            // an int and taken mod 9. For example "000000010" gives 10 % 9 = 1, so the last digit
            // must be 1. Non-digits land in the catch. Numbers of length 15 skip this check.
            String tempJdsbh = jdsbh.substring(6, jdsbh.length() - 1);
            String checkStr = jdsbh.substring(jdsbh.length() - 1);
            try {
                int nukmberVal = Integer.valueOf(tempJdsbh);
                int mod = nukmberVal % 9;
                if (Integer.valueOf(checkStr) != mod) {
                    Utils.showToast(mContent, getString(R.string.input_right_decide_num));
                    return;
                }
            } catch (NumberFormatException e) {
                Utils.showToast(mContent, getString(R.string.input_right_decide_num));
                return;
            }
        }

        //从二维码中扫描的决定书编号
        if (fromStr.equals("2")) {
            // Scanned or passed-in numbers are written into the input box after they pass format
            // checks, even if a later check refuses them.
            mDecideNumEdt.setText(jdsbh);
        }

        // At most eight decisions may be listed, and a number already in the list is refused
        // before any request is sent.
        if (decideVoList == null || decideVoList.size() >= 8) {
            Utils.showToast(mContent, getString(R.string.decide_num_query_max));
            return;
        }

        for (DecideVo vo : decideVoList) {
            if (jdsbh.equals(vo.getJdsbh())) {
                Utils.showToast(mContent, getString(R.string.decide_num_exist));
                return;
            }
        }

        // The loading indicator is closed in both the success and the failure callback.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("jdsbh", jdsbh);
        NetworkClient.getAPI().jdsbhVioJk(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String body) {
                        closeLoading();
                        // A null parse result is treated as no decision found.
                        DecideVo decideVo = new Gson().fromJson(body, DecideVo.class);
                        if (decideVo == null) {
                            Utils.showToast(mContent, getString(R.string.query_not_decide_result));
                            return;
                        }

                        //zt为1：已有订单，提示去支付；为2：提示消息；其它加入列表
                        if ("1".equals(decideVo.getZt())) {
                            //提示去支付该订单
                            showOldOrderPayDialog(decideVo, jdsbh);
                            return;
                        }
                        // Status "2" only shows the server's message.
                        if ("2".equals(decideVo.getZt())) {
                            //提示消息
                            Utils.showToast(mContent, decideVo.getMsg());
                            return;
                        }

                        if (decideVo.getZnj() == null) {
                            // A missing late fee becomes "0" so the row shows "0" instead of null.
                            decideVo.setZnj("0");
                        }
                        // The number and its source tag are stored on the entry because order
                        // creation builds its request from them.
                        decideVo.setJdsbh(jdsbh);
                        decideVo.setFrom(fromStr);
                        // New results go to the top, and the notify also refreshes the totals.
                        decideVoList.add(0, decideVo);
                        commonListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(String msg) {
                        Utils.showToast(mContent, msg);
                        closeLoading();
                    }
                }).callCallback);
    }

    /**
     * 创建订单; A01 getPayCreateNew
     */
    private void createNewOrderJdsbh() {
        // An empty list gives a toast and no order request.
        if (decideVoList == null || decideVoList.size() == 0) {
            Utils.showToast(mContent, getString(R.string.select_decide));
            return;
        }
        StringBuilder jdsb = new StringBuilder();
        // Builds "number:source" pairs joined by commas, e.g. "A:1,B:2" for a typed A above a
        // scanned B. Entries without a number are skipped.
        for (int i = 0; i < decideVoList.size(); i++) {
            DecideVo vo = decideVoList.get(i);
            if (vo == null || TextUtils.isEmpty(vo.getJdsbh())) {
                continue;
            }
            if (i == decideVoList.size() - 1) {
                jdsb.append(vo.getJdsbh()).append(":").append(vo.getFrom());
            } else {
                jdsb.append(vo.getJdsbh()).append(":").append(vo.getFrom()).append(",");
            }
        }
        Map<String, Object> map = new HashMap<>();
        // The order request carries the user's phone number and the joined list.
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("jdsbh", jdsb);
        new PayCenter(mContent, "1").createOrder("A01", "getPayCreateNew", NetworkClient.getH5BaseNotEncrypt(map));
    }

    /**
     * 去支付老的订单
     */
    private void showOldOrderPayDialog(DecideVo vo, final String jdsbh) {
        // The dialog cannot be closed by touching outside it; it shows the server's message about
        // the existing order.
        final CommonDialog dialog = new CommonDialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(vo.getMsg())
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog d) {
                        // Confirming pays the existing order by sending only its decision number
                        // to a different order method than new orders use.
                        Map<String, Object> map = new HashMap<>();
                        map.put("jdsbh", jdsbh);
                        new PayCenter(mContent, "1").createOrder("A01", "payForOrderByJdsbhNew", NetworkClient.getH5BaseNotEncrypt(map));
                    }
                }).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_decide_pay;
    }
}
