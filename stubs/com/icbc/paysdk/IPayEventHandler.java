// Stand-in for the ICBC pay SDK's IPayEventHandler: receives the outcome of an ICBC payment.
package com.icbc.paysdk;

import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

/**
 * 工行支付结果处理。
 */
public interface IPayEventHandler {
    void onErr(ReqErr reqErr);

    void onResp(PayResp payResp);
}
