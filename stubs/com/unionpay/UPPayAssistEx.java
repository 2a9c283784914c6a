// Stand-in for UnionPay's UPPayAssistEx. Paying needs UnionPay's payment client, which is not
// here, so an order is never paid: startPay() opens the plugin's own screen (uppay.PayActivity)
// for a result, and that screen answers pay_result "cancel" to the calling activity's
// onActivityResult, as the real plugin does when the customer backs out.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * 银联支付入口。
 */
public class UPPayAssistEx {
    /** Request code the plugin screen is started with. */
    public static final int REQUEST_CODE = 10;
    /** Returned when the payment screen was started. */
    private static final int STARTED = 0;
    /** Returned when there is no activity to return the result to. */
    private static final int NO_ACTIVITY = -1;

    /**
     * Starts paying the order with transaction number tn in the given mode ("00" production,
     * "01" test).
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) {
            return NO_ACTIVITY;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, tn);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return STARTED;
    }
}
