// Stand-in for the ICBC pay SDK's ICBCAPI. Paying needs the ICBC client or the bank's pay pages,
// neither of which is here, so an order is never paid: sendReq() returns the customer to the
// app's ICBC result activity (the one whose intent filter has RESULT_ACTION) with tranCode "4",
// payment cancelled; handleIntent() reads that result back.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

/**
 * 工行支付接口。
 */
public class ICBCAPI {
    /** Action of the app's activity that receives ICBC pay results. */
    public static final String RESULT_ACTION = "com.icbc.paysdk.PAY_RESULT";
    static final String EXTRA_TRAN_CODE = "tranCode";
    static final String EXTRA_TRAN_MSG = "tranMsg";
    static final String EXTRA_ORDER_NO = "orderNo";

    /**
     * Hands the order to the ICBC client or pay page; there is none, so the customer comes back
     * at once with the order cancelled.
     */
    public void sendReq(Activity activity, PayReq req) {
        returnCancelled(activity);
    }

    /** Opens the app's ICBC result activity with a cancelled result. */
    static void returnCancelled(Activity activity) {
        Intent result = new Intent(RESULT_ACTION).setPackage(activity.getPackageName());
        result.putExtra(EXTRA_TRAN_CODE, "4");
        result.putExtra(EXTRA_TRAN_MSG, "支付已取消");
        result.putExtra(EXTRA_ORDER_NO, "");
        activity.startActivity(result);
    }

    /**
     * Reads the pay result an intent brings back; an intent without one is an error.
     */
    public void handleIntent(Intent intent, IPayEventHandler handler) {
        String tranCode = intent == null ? null : intent.getStringExtra(EXTRA_TRAN_CODE);
        if (tranCode == null) {
            handler.onErr(new ReqErr("no ICBC pay result"));
        } else {
            handler.onResp(new PayResp(tranCode, intent.getStringExtra(EXTRA_TRAN_MSG),
                    intent.getStringExtra(EXTRA_ORDER_NO)));
        }
    }
}
