/*
 * Base subclass whose constructor sets serverHost to the monitor API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 云监控模块入口
 */
public class Monitor extends Base {

    public Monitor() {
        serverHost = "monitor.api.qcloud.com";
    }
}
