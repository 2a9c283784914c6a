/*
 * Lets the user pick one of four payment channels for an order and hands the signed order to the
 * matching payment SDK. bindView wires the views, then asks the server for channel settings, and
 * the reply hides, greys or enables each channel row and auto-selects one. On confirm, createOrder
 * posts the order with the chosen channel code and stores the reply in the static sdkPayParm;
 * startPay then dispatches on that code. The payment outcome comes back through onActivityResult
 * or a local "PayResult" broadcast, and both report it through renewPayLogZt, which closes the
 * screen once the server accepts it.
 */
package com.fentalix.shtp.activity.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.AppConfigVo;
import com.fentalix.shtp.vo.PaySDKParmVo;
import com.fentalix.shtp.vo.req.PayOrderInfo;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PayCenterActivity.class.getSimpleName();

    /**
     * Each flag starts false and becomes true only when the config reply gives "1" for that
     * channel; onClick refuses to select a channel whose flag is false.
     */
    private boolean gonghangState = false; //true 已开启，false未开启
    private boolean zhifubaoState = false;
    private boolean yinlianState = false;
    private boolean weixinState = false;


    /**
     * These codes are sent as "zflx" in createOrder and matched by the case labels in startPay and
     * onClick.
     */
    private static final String ZHIFU_GONGHANG = "A01";
    private static final String ZHIFU_ZHIFUBAO = "A02";
    private static final String ZHIFU_WEIXIN = "A03";
    private static final String ZHIFU_YINLIAN = "A04";

    /**
     * Null until a row click succeeds; the confirm button only proceeds when this is non-empty.
     */
    private String selOrderType; //已选支付方式
    private ImageView ivGongHangSelector, ivWeiXinSelector, ivZhiFuBaoSelector, ivYinLianSelector;
    private LinearLayout llGongHangPay, llWeiXinPay, llYinLianPay, llZhiFuBaoPay;
    private TextView tvAmount;
    private Button btnConfirmPay;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it holds the reply of the most recent successful createOrder across activity
     * instances; startPay, onActivityResult and mBroadcastReceiver all read their order number and
     * SDK fields from it.
     */
    public static PaySDKParmVo sdkPayParm;
    private PayOrderInfo orderInfo;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("确定支付");

        // initViews must run before queryConfigOnOff, because the asynchronous reply hides,
        // recolours and clicks the row views it looks up.
        initViews();
        queryConfigOnOff();
    }

    private void queryConfigOnOff() {
        // The request body carries only the platform name and the app version.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phoneType", "android");
        paramsMap.put("version", Utils.getAppVersion(mContent));
        NetworkClient.getAPI().getConfig(NetworkClient.getBodyString(paramsMap)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // For each entry, dmlb picks the channel and xfyx its state: "0" hides the row,
                // "1" enables it, and any other value leaves it visible but greyed with window_bg
                // and disabled, so tapping it shows the maintenance toast. Entries with other dmlb
                // values are ignored. If a channel appears twice, a later "0" can hide a row whose
                // flag an earlier "1" already set.
                AppConfigVo configVo = new Gson().fromJson(result, AppConfigVo.class);
                for (AppConfigVo.ConfigBean config : configVo.getConfigRes()) {
                    String dmlb = config.getDmlb();
                    String xfyx = config.getXfyx();
                    if (dmlb.equals("118")) { //工行
                        if (xfyx.equals("0")) {
                            llGongHangPay.setVisibility(View.GONE);
                        } else if (xfyx.equals("1")) {
                            gonghangState = true;
                        } else {
                            llGongHangPay.setBackgroundColor(getResources().getColor(R.color.window_bg));
                        }
                    } else if (dmlb.equals("120")) { //支付宝
                        if (xfyx.equals("0")) {
                            llZhiFuBaoPay.setVisibility(View.GONE);
                        } else if (xfyx.equals("1")) {
                            zhifubaoState = true;
                        } else {
                            llZhiFuBaoPay.setBackgroundColor(getResources().getColor(R.color.window_bg));
                        }
                    } else if (dmlb.equals("122")) {//微信
                        if (xfyx.equals("0")) {
                            llWeiXinPay.setVisibility(View.GONE);
                        } else if (xfyx.equals("1")) {
                            weixinState = true;
                        } else {
                            llWeiXinPay.setBackgroundColor(getResources().getColor(R.color.window_bg));
                        }
                    } else if (dmlb.equals("124")) {//银联
                        if (xfyx.equals("0")) {
                            llYinLianPay.setVisibility(View.GONE);
                        } else if (xfyx.equals("1")) {
                            yinlianState = true;
                        } else {
                            llYinLianPay.setBackgroundColor(getResources().getColor(R.color.window_bg));
                        }
                    }
                }
                // Auto-selection priority is llYinLianPay, then llZhiFuBaoPay, llWeiXinPay and
                // llGongHangPay. performClick runs onClick, so the icon and selOrderType are set
                // exactly as by a tap. If no row qualifies, selOrderType stays null and confirm
                // shows the no-method toast.
                if (llYinLianPay.getVisibility() == View.VISIBLE && yinlianState) {
                    llYinLianPay.performClick();
                } else if (llZhiFuBaoPay.getVisibility() == View.VISIBLE && zhifubaoState) {
                    llZhiFuBaoPay.performClick();
                } else if (llWeiXinPay.getVisibility() == View.VISIBLE && weixinState) {
                    llWeiXinPay.performClick();
                } else if (llGongHangPay.getVisibility() == View.VISIBLE && gonghangState) {
                    llGongHangPay.performClick();
                }
            }

            @Override
            public void failure(String errorMsg) {
                // Only logs. All flags stay false, so every row tap shows the maintenance toast.
                Log.w(TAG, "queryConfig failure:" + errorMsg);
            }
        }).callCallback);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        //获得订单信息参数
        orderInfo = new Gson().fromJson(key_json, PayOrderInfo.class);
        if (!TextUtils.isEmpty(orderInfo.getMoney())) {
            // The money string is parsed as a double and rounded up to two decimals, e.g. "12.341"
            // becomes 12.35 and "5" becomes 5.00. A non-numeric string throws
            // NumberFormatException.
            tvAmount.setText("金额 ¥ " + BigDecimal.valueOf(Double.valueOf(orderInfo.getMoney())).setScale(2, RoundingMode.UP));
        } else {
            tvAmount.setText("金额 ¥ 0");
        }
        // intentFilter is a field initialised at declaration, so it already exists here. The
        // receiver is removed again in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter.addAction("PayResult");
        localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * initData reads tvAmount, so it depends on this lookup having run first.
     */
    private void initViews() {
        //支付方式选择图标
        ivGongHangSelector = findViewById(R.id.iv_gonghangselecter);
        ivWeiXinSelector = findViewById(R.id.iv_weixinselecter);
        ivZhiFuBaoSelector = findViewById(R.id.iv_zhifubaoselecter);
        ivYinLianSelector = findViewById(R.id.iv_yinlianselecter);
        //支付方式选择View
        llGongHangPay = findViewById(R.id.ll_gonghangpay);
        llWeiXinPay = findViewById(R.id.ll_weixinpay);
        llYinLianPay = findViewById(R.id.ll_yinlianpay);
        llZhiFuBaoPay = findViewById(R.id.ll_zhifubaopay);
        //确定支付
        tvAmount = findViewById(R.id.tv_amount);
        btnConfirmPay = findViewById(R.id.btn_confirmpay);
        llZhiFuBaoPay.setOnClickListener(this);
        llYinLianPay.setOnClickListener(this);
        llWeiXinPay.setOnClickListener(this);
        llGongHangPay.setOnClickListener(this);
        btnConfirmPay.setOnClickListener(this);
    }

    /**
     * Clears all four icons so that, after a successful row click, only the chosen one is
     * selected.
     */
    private void initSelect() {
        ivYinLianSelector.setSelected(false);
        ivZhiFuBaoSelector.setSelected(false);
        ivWeiXinSelector.setSelected(false);
        ivGongHangSelector.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirmpay:
                // Only the dialog's positive button creates the order. Cancel closes the dialog
                // and keeps the current selection.
                if (!TextUtils.isEmpty(selOrderType)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayCenterActivity.this);
                    builder.setMessage(" 由于数据交换延迟，请您在缴款成功后，稍后再进行查询，切勿在互联网任何渠道重复处理或缴款。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createOrder();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    Toast.makeText(this, "无可用支付方式！", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each row case follows the same rule. If its flag is true, clear the icons, select
            // its own and store its code. Otherwise toast and leave any earlier selection
            // unchanged.
            case R.id.ll_gonghangpay:
                if (gonghangState) {
                    initSelect();
                    ivGongHangSelector.setSelected(true);
                    selOrderType = ZHIFU_GONGHANG;
                } else {
                    Toast.makeText(this, "该支付方式正在维护中，请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_weixinpay:
                if (weixinState) {
                    initSelect();
                    ivWeiXinSelector.setSelected(true);
                    selOrderType = ZHIFU_WEIXIN;
                } else {
                    Toast.makeText(this, "该支付方式正在维护中，请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_yinlianpay:
                if (yinlianState) {
                    initSelect();
                    ivYinLianSelector.setSelected(true);
                    selOrderType = ZHIFU_YINLIAN;
                } else {
                    Toast.makeText(this, "该支付方式正在维护中，请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_zhifubaopay:
                if (zhifubaoState) {
                    initSelect();
                    ivZhiFuBaoSelector.setSelected(true);
                    selOrderType = ZHIFU_ZHIFUBAO;
                } else {
                    Toast.makeText(this, "该支付方式正在维护中，请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Both callbacks below call closeLoading, so the spinner ends on success and on failure.
        showLoading();
        Map<String, Object> paramsMap = new HashMap<>();
        // The order's interface name and JSON payload are forwarded unchanged, with the chosen
        // channel code under "zflx".
        paramsMap.put("interfaceName", orderInfo.getInterfaceName());
        paramsMap.put("data", orderInfo.getJsonData());
        paramsMap.put("zflx", selOrderType);
        NetworkClient.getAPI().createOrder(NetworkClient.getBodyString(paramsMap)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                sdkPayParm = new Gson().fromJson(result, PaySDKParmVo.class);
                // The SDK endpoint constants are overwritten from the reply before the code is
                // checked, so they change even when the order is rejected.
                Constants.Start_B2C_IP = sdkPayParm.getSdkListUrl();
                Constants.PAY_LIST_IP = sdkPayParm.getSdkMainUrl();
                // A non-zero code shows the server's message and starts no payment. Zero marks
                // MyApplication.isCreatedOrder and launches the SDK for the selected channel.
                if (sdkPayParm.getCode() != 0) {
                    Toast.makeText(PayCenterActivity.this, sdkPayParm.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    MyApplication.isCreatedOrder = true;
                    startPay();
                }
            }

            @Override
            public void failure(String errorMsg) {
                Utils.showToast(mContent, errorMsg);
                closeLoading();
            }
        }).callCallback);
    }


    /**
     * start pay
     * 开始支付
     */
    private void startPay() {

        // selOrderType is non-empty here because only the confirmed dialog path reaches
        // createOrder. An unknown code falls to default and launches nothing.
        switch (selOrderType) {
            case ZHIFU_GONGHANG://工商支付
                // Builds the request from the five signed fields of the reply, sends it, then
                // releases the factory's API for this activity.
                ICBCPAPIFactory icbcapiFactory = new ICBCPAPIFactory();
                ICBCAPI icbcAPI = icbcapiFactory.createICBCAPI(this);
                PayReq req = new PayReq();
                req.setInterfaceName(sdkPayParm.getInterfaceName());
                req.setInterfaceVersion(sdkPayParm.getInterfaceVersion());
                req.setTranData(sdkPayParm.getTranData());
                req.setMerSignMsg(sdkPayParm.getMerSignMsg());
                req.setMerCert(sdkPayParm.getMerCert());
                icbcAPI.sendReq(this, req);
                Log.i("req", new Gson().toJson(req));
                icbcapiFactory.releaseICBCAPI(this);
                break;
            case ZHIFU_ZHIFUBAO://支付宝支付
                // Carries the same five signed fields as the PayReq above; only the client type
                // differs from the WeChat request below.
                ThirdPayReq aliReq = new ThirdPayReq();
                aliReq.setInterfaceName(sdkPayParm.getInterfaceName());
                aliReq.setInterfaceVersion(sdkPayParm.getInterfaceVersion());
                aliReq.setTranData(sdkPayParm.getTranData());
                aliReq.setMerSignMsg(sdkPayParm.getMerSignMsg());
                aliReq.setMerCert(sdkPayParm.getMerCert());
                aliReq.setClientType("24");//24 支付宝 23微信
                Log.i("alireq", new Gson().toJson(aliReq));
                AliPayAPI.getInstance().doAliPay(this, aliReq);
                break;
            case ZHIFU_WEIXIN://微信支付
                //微信支付管家需先初始化
                WXPayAPI.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");//微信公众平台发的appid
                ThirdPayReq wxReq = new ThirdPayReq();
                wxReq.setInterfaceName(sdkPayParm.getInterfaceName());
                wxReq.setInterfaceVersion(sdkPayParm.getInterfaceVersion());
                wxReq.setTranData(sdkPayParm.getTranData());
                wxReq.setMerSignMsg(sdkPayParm.getMerSignMsg());
                wxReq.setMerCert(sdkPayParm.getMerCert());
                wxReq.setClientType("23");//24 支付宝 23微信
                WXPayAPI.getInstance().doWXPay(this, wxReq);
                break;
            case ZHIFU_YINLIAN://银联支付
                // A null tn becomes an empty string, while mode is passed as returned. The package
                // name is given as a literal.
                String tn = sdkPayParm.getTn() == null ? "" : sdkPayParm.getTn();
                String mode = sdkPayParm.getMode();
                UPPayAssistEx.startPay(mContent, null, "com.fentalix.shtp", tn, mode);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver does not outlive the activity.
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data intent, nothing is shown or reported to the server.
        if (data == null) {
            return;
        }
        String msg = "";
        String str = "";//1 成功 2 失败 3 支付撤销
        // The result is matched case-insensitively, e.g. "SUCCESS" gives status "1". An unmatched
        // value leaves msg and str empty, so an empty toast appears and an empty status is still
        // sent.
        String result = data.getExtras().getString("pay_result");
        if (result.equalsIgnoreCase("success")) {
            msg = "支付成功！";
            str = "1";
        } else if (result.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            str = "2";
        } else if (result.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
            str = "3";
        }
        Utils.showToast(mContent, msg);

        // The status goes out with the order number from the latest createOrder reply.
        renewPayLogZt(str, sdkPayParm.getZfddh());
    }

    /**
     * 更新支付状态
     */
    private void renewPayLogZt(String zt, String zfddh) {
        // Posts the status code and order number. Success closes the activity; failure keeps it
        // open with a toast and does not retry.
        showLoading();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("zt", zt);
        paramsMap.put("zfddh", zfddh);
        NetworkClient.getAPI().renewPayLogZt(NetworkClient.getBodyString(paramsMap)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                finish();
            }

            @Override
            public void failure(String errorMsg) {
                closeLoading();
                Utils.showToast(mContent, errorMsg);
            }
        }).callCallback);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_paymentcenter;
    }

    /**
     * The field and its class share the name mBroadcastReceiver; this instance is the one
     * registered in initData and removed in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new mBroadcastReceiver();
    private IntentFilter intentFilter = new IntentFilter();

    public class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike onActivityResult, which maps pay_result words to codes, this forwards the
            // broadcast's "zt" extra as the status code unchanged.
            String str = intent.getStringExtra("zt");
            renewPayLogZt(str, PayCenterActivity.sdkPayParm.getZfddh());
        }
    }

}
