// Stand-in for the ICBC pay SDK's PayResp: the bank's answer to a payment (tranCode 1 paid,
// 4 cancelled, other codes failed).
package com.icbc.paysdk.model;

/**
 * 工行支付结果。
 */
public class PayResp {
    private final String tranCode;
    private final String tranMsg;
    private final String orderNo;

    public PayResp(String tranCode, String tranMsg, String orderNo) {
        this.tranCode = tranCode;
        this.tranMsg = tranMsg;
        this.orderNo = orderNo;
    }

    public String getTranCode() {
        return tranCode;
    }

    public String getTranMsg() {
        return tranMsg;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
