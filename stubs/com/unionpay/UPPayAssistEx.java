// Stand-in for UnionPay's UPPayAssistEx. Paying needs the UnionPay payment plugin (client app),
// which is not available here, so startPay() opens nothing and reports that the plugin is
// missing; an order is never paid.
package com.unionpay;

import android.content.Context;
import android.util.Log;

/**
 * 银联支付入口。
 */
public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";
    /** Returned when the payment plugin is not installed. */
    private static final int PLUGIN_NOT_FOUND = -1;

    /**
     * Starts paying the order with transaction number tn in the given mode ("00" production,
     * "01" test).
     *
     * @return PLUGIN_NOT_FOUND: the payment plugin is not installed
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Log.w(TAG, "UnionPay plugin not installed, order " + tn + " not paid");
        return PLUGIN_NOT_FOUND;
    }
}
