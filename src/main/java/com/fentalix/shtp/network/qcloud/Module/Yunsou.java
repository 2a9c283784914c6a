/*
 * Base subclass whose constructor sets serverHost to the yunsou API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * yunsou云搜索模块入口
 */
public class Yunsou extends Base {

    public Yunsou() {
        serverHost = "yunsou.api.qcloud.com";
    }

}
