/*
 * Base subclass whose constructor sets serverHost to the wenzhi API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 文智入口
 */
public class Wenzhi extends Base {

    public Wenzhi() {
        this.serverHost = "wenzhi.api.qcloud.com";
    }

}
