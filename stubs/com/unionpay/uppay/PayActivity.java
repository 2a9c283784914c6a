// Stand-in for the UnionPay plugin's payment screen. No UnionPay client or bank is here, so the
// order cannot be paid: the screen closes at once with pay_result "cancel" for the activity
// that started it.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 银联支付界面。
 */
public class PayActivity extends Activity {
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
