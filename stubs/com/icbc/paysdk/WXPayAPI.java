// Stand-in for the ICBC pay SDK's WXPayAPI: WeChat payment through ICBC. No WeChat client is
// here, so an order is never paid: doWXPay() returns the customer to the app's ICBC result
// activity with the order cancelled, as ICBCAPI does.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;

import com.icbc.paysdk.model.ThirdPayReq;

/**
 * 工行-微信支付接口。
 */
public class WXPayAPI {
    private static WXPayAPI sInstance;

    private final String mAppId;

    private WXPayAPI(String appId) {
        mAppId = appId;
    }

    /**
     * Sets up the API for the merchant's WeChat app id.
     */
    public static synchronized void init(Context context, String appId) {
        sInstance = new WXPayAPI(appId);
    }

    /**
     * The API set up by init(), or null before it.
     */
    public static synchronized WXPayAPI getInstance() {
        return sInstance;
    }

    public void doWXPay(Activity activity, ThirdPayReq req) {
        ICBCAPI.returnCancelled(activity);
    }
}
