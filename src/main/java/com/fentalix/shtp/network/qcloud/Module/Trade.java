/*
 * Base subclass whose constructor sets serverHost to the trade API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 交易管理模块入口
 */
public class Trade extends Base {

    public Trade() {
        serverHost = "trade.api.qcloud.com";
    }

}
