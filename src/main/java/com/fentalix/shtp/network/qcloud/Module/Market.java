/*
 * Base subclass whose constructor sets serverHost to the market API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 应用市场模块入口
 */
public class Market extends Base {

    public Market() {
        this.serverHost = "market.api.qcloud.com";
    }
}
