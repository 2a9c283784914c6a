// Stand-in for the ICBC pay SDK's ICBCAPI. Paying needs the ICBC client or the bank's pay pages,
// neither of which is rebuilt, so an order is never paid: sendReq() opens nothing, and
// handleIntent() answers the handler with an error.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ReqErr;

/**
 * 工行支付接口。
 */
public class ICBCAPI {
    private static final String TAG = "ICBCAPI";

    /**
     * Hands the order to the ICBC client or pay page; there is none here.
     */
    public void sendReq(Activity activity, PayReq req) {
        Log.w(TAG, "no ICBC client or pay page available, order not sent");
    }

    /**
     * Reads the pay result the intent brings back. No payment ever ran, so the handler gets an
     * error.
     */
    public void handleIntent(Intent intent, IPayEventHandler handler) {
        handler.onErr(new ReqErr("ICBC pay service not available"));
    }
}
