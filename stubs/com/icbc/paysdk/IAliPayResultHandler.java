// Stand-in for the ICBC pay SDK's IAliPayResultHandler: receives the Alipay result status of a
// payment routed through ICBC ("9000" paid, "6001" cancelled, other codes failed).
package com.icbc.paysdk;

/**
 * 支付宝支付结果处理。
 */
public interface IAliPayResultHandler {
    void onResp(String resultStatus);
}
