// Stand-in for the ICBC pay SDK's AliPayAPI: Alipay payment through ICBC. No Alipay client is
// here, so an order is never paid: doAliPay() returns the customer to the app's Alipay result
// activity (the one whose intent filter has RESULT_ACTION) with resultStatus "6001", payment
// cancelled; handleIntent() reads that status back.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.icbc.paysdk.model.ThirdPayReq;

/**
 * 工行-支付宝支付接口。
 */
public class AliPayAPI {
    /** Action of the app's activity that receives Alipay results. */
    public static final String RESULT_ACTION = "com.icbc.paysdk.ALIPAY_RESULT";
    private static final String EXTRA_RESULT_STATUS = "resultStatus";
    /** Alipay's result status for a payment the customer cancelled. */
    private static final String RESULT_CANCELLED = "6001";
    private static AliPayAPI sInstance;

    private AliPayAPI() {
    }

    public static synchronized AliPayAPI getInstance() {
        if (sInstance == null) {
            sInstance = new AliPayAPI();
        }
        return sInstance;
    }

    public void doAliPay(Activity activity, ThirdPayReq req) {
        Intent result = new Intent(RESULT_ACTION).setPackage(activity.getPackageName());
        result.putExtra(EXTRA_RESULT_STATUS, RESULT_CANCELLED);
        activity.startActivity(result);
    }

    /**
     * Reads the Alipay result status the intent brings back (null when it has none).
     */
    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        handler.onResp(intent == null ? null : intent.getStringExtra(EXTRA_RESULT_STATUS));
    }
}
