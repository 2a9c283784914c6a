// Stand-in for the ICBC pay SDK's ReqErr: why a payment could not be carried out.
package com.icbc.paysdk.model;

/**
 * 支付请求错误。
 */
public class ReqErr {
    private final String errorType;

    public ReqErr(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
