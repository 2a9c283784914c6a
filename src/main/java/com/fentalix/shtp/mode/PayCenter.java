/*
 * Creates a payment order on the server and opens the order's payment list page in WebPayActivity.
 * createOrder shows the loading indicator on the context (cast to BaseActivity, so it must be
 * one), sends zflx, interfaceName and data, and closes the indicator on both success and failure.
 * The jklx given to the constructor only picks the title: LX_WFCL gives "违法处理", and any other
 * value gives "违法缴款".
 */
package com.fentalix.shtp.mode;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.OrderUrl;
import com.fentalix.shtp.vo.WebVo;

import java.util.HashMap;
import java.util.Map;

public class PayCenter {
    public static final String LX_WFJK = "1";
    public static final String LX_WFCL = "2";

    private Context context;
    /**
     * Must not be null, because success() calls equals on it.
     */
    private String jklx;

    public PayCenter(Context context, String jklx) {
        this.context = context;
        this.jklx = jklx;
    }

    /**
     * The three arguments are put into the request body unchanged; this method does not check
     * them.
     */
    public void createOrder(String zflx, String interfaceName, String data) {
        ((BaseActivity) this.context).showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("zflx", zflx);
        params.put("interfaceName", interfaceName);
        params.put("data", data);
        String arg = NetworkClient.getBodyString(params);
        NetworkClient.getAPI().createOrder(arg).
                enqueue(new BaseCallCallback(context, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        ((BaseActivity) context).closeLoading();
                        OrderUrl orderUrl = new Gson().fromJson(json, OrderUrl.class);
                        // A null reply or an empty sdkListUrl just closes the loading indicator,
                        // with nothing opened and no message shown.
                        if(orderUrl != null && !TextUtils.isEmpty(orderUrl.getSdkListUrl())) {
                            if(jklx.equals(LX_WFCL)) {
                                WebVo webVo1 = new WebVo("违法处理", orderUrl.getSdkListUrl());
                                BaseActivity.push(context, WebPayActivity.class, "违法处理", new Gson().toJson(webVo1));
                            } else {
                                WebVo webVo = new WebVo("违法缴款", orderUrl.getSdkListUrl());
                                BaseActivity.push(context, WebPayActivity.class, "违法缴款", new Gson().toJson(webVo));
                            }
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        ((BaseActivity) context).closeLoading();
                        // Failure shows the callback's message and does not open a page.
                        Utils.showToast(context, msg);
                    }
                }).callCallback);
    }

}
