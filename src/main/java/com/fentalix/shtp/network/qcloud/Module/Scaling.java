/*
 * Base subclass whose constructor sets serverHost to the scaling API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 弹性伸缩模块入口
 */
public class Scaling extends Base {

    public Scaling() {
        serverHost = "scaling.api.qcloud.com";
    }
}
