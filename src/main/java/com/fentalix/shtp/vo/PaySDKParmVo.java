/*
 * A mutable bean of ten String fields, filled and read only through its getters and setters. It
 * extends BaseVo and adds no checks, defaults or derived values, so every field stays null until
 * its setter runs.
 */
package com.fentalix.shtp.vo;

/**
 * 支付 SDK 参数（createOrder）
 */
public class PaySDKParmVo extends BaseVo {

    /**
     * Both URL fields are kept exactly as given; nothing here parses them or checks that they are
     * well-formed addresses.
     */
    private String sdkListUrl;
    private String sdkMainUrl;
    private String interfaceName;
    private String interfaceVersion;
    /**
     * tranData, merSignMsg and merCert are opaque strings to this class; no encoding, signing or
     * decoding happens here, so callers must pass values already in the form the payment call
     * expects.
     */
    private String tranData;
    private String merSignMsg;
    private String merCert;
    private String tn;    // 银联交易流水号
    private String mode;    // 银联环境
    private String zfddh;    // 支付订单号

    public String getSdkListUrl() {
        return sdkListUrl;
    }

    public void setSdkListUrl(String sdkListUrl) {
        this.sdkListUrl = sdkListUrl;
    }

    public String getSdkMainUrl() {
        return sdkMainUrl;
    }

    public void setSdkMainUrl(String sdkMainUrl) {
        this.sdkMainUrl = sdkMainUrl;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public String getTranData() {
        return tranData;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public String getMerSignMsg() {
        return merSignMsg;
    }

    public void setMerSignMsg(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public String getMerCert() {
        return merCert;
    }

    public void setMerCert(String merCert) {
        this.merCert = merCert;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getZfddh() {
        return zfddh;
    }

    public void setZfddh(String zfddh) {
        this.zfddh = zfddh;
    }
}
