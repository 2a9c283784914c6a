/*
 * Receives the bank payment SDK's result intent in an activity and lets the SDK parse it. It turns
 * the SDK callbacks into a one-character status broadcast under the same PayResult action and zt
 * extra that AliPayEntryActivity uses, so one local receiver can handle both screens. The activity
 * then finishes.
 */
package com.fentalix.shtp.icbcPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;
import com.fentalix.shtp.R;

public class PayResultHandler extends Activity implements IPayEventHandler{

	public static final String LOGIN_ACTION = "PayResult";
	TextView result_text;

	ICBCAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_icbc_pay_result);
    	result_text = (TextView) findViewById(R.id.pay_result);

    	// 调用工厂类创建ICBCAPI对象
		Log.i("paySDK", "new ICBCPAPIFactory() ------ ");
		// The API is built only here, and onNewIntent reuses this instance instead of creating
		// another.
		api = new ICBCPAPIFactory().createICBCAPI(this);
		Log.i("paySDK", "createICBCAPI()  ------  ");
		// 把收到的Intent交给SDK处理
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent,this);
	}

	//	*********** 重写IPayEventHandler的函数，在这里处理回调结果 **************

	/**
	 * 调用SDK支付，出现错误时的回调函数
	 *
	 * @param reqErr
	 *            错误信息
	 */
	@Override
	public void onErr(ReqErr reqErr) {
		// Any SDK error reports zt 2, the same code as a failed payment.
		Log.i("paySDK", "onErr() ...... ");
		result_text.setText("支付错误："+reqErr.getErrorType());
		Toast.makeText(this, "支付错误："+reqErr.getErrorType(), Toast.LENGTH_SHORT).show();
		back("2");
	}


	@Override
	public void onResp(PayResp payResp) {
		Log.i("paySDK", "onResp() ...... ");
		String tranCode = payResp.getTranCode();
		String tranMsg = payResp.getTranMsg();
		payResp.getOrderNo();
		Toast.makeText(this, tranMsg, Toast.LENGTH_SHORT).show();
		// Trade code 1 maps to zt 1 and 4 maps to zt 3, matching the success and cancel codes of
		// the other entry screen; anything else becomes zt 2.
		switch (tranCode) {
			case "1":
				back("1");
				break;
			case "4":
				back("3");
				break;
			default:
				back("2");
				break;
		}
	}

	private void back(String zt){
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LOGIN_ACTION).putExtra("zt",zt));
        finish();
	}
}
