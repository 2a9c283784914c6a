/*
 * Base subclass whose constructor sets serverHost to the live API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 云直播模块入口
 */
public class Live extends Base {

    public Live() {
        serverHost = "live.api.qcloud.com";
    }

}
