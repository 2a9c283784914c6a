// Stand-in for the ICBC pay SDK's AliPayAPI: Alipay payment through ICBC. ICBC's order conversion
// and the Alipay client are outside services that are not rebuilt, so an order is never paid:
// doAliPay() opens nothing, and handleIntent() answers "4000" (payment failed).
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.icbc.paysdk.model.ThirdPayReq;

/**
 * 工行-支付宝支付接口。
 */
public class AliPayAPI {
    private static final String TAG = "AliPayAPI";
    /** Alipay's result status for a failed payment. */
    private static final String RESULT_FAILED = "4000";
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
        Log.w(TAG, "no Alipay client available, order not sent");
    }

    /**
     * Reads the Alipay result the intent brings back. No payment ever ran, so it is a failure.
     */
    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        handler.onResp(RESULT_FAILED);
    }
}
