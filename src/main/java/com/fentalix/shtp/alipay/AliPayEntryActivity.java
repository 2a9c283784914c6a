/*
 * Receives the payment result intent, passes it to the SDK singleton, and in the onResp callback
 * shows a status text. It then broadcasts a status code locally under action PayResult with extra
 * zt and closes itself.
 */
package com.fentalix.shtp.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;
import com.fentalix.shtp.R;

public class AliPayEntryActivity extends Activity implements IAliPayResultHandler {

	public static final String LOGIN_ACTION = "PayResult";
	TextView result_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_icbc_pay_result);
    	result_text = (TextView) findViewById(R.id.pay_result);
		// Without an SDK instance nothing can parse the intent, so the screen closes at once and
		// sends no broadcast.
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(getIntent(), this);
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(intent, this);
		}
	}

	@Override
	public void onResp(String result) {
		String resultStatus = result;
		// 9000 maps to zt 1 and 6001 to zt 3; any other value, null included, maps to zt 2.
		if ("9000".equals(resultStatus)) {
			result_text.setText("支付成功");
			back("1");
		} else if ("6001".equals(resultStatus)) {
			result_text.setText("支付取消");
			back("3");
		} else {
			result_text.setText("支付失败");
			back("2");
		}
	}
	
	private void back(String zt){
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LOGIN_ACTION).putExtra("zt",zt));
        finish();
	}
}
