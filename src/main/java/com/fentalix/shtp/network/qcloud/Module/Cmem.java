/*
 * Base subclass whose constructor sets serverHost to the cmem API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * cmem配置管理模块入口
 */
public class Cmem extends Base {

    public Cmem() {
        serverHost = "cmem.api.qcloud.com";
    }

}
