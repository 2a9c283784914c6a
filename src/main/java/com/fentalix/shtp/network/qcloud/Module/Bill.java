/*
 * Base subclass whose constructor sets serverHost to the billing API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * billHost账单信息模块入口
 */
public class Bill extends Base {

    public Bill() {
        serverHost = "bill.api.qcloud.com";
    }
}
