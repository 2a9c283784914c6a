/*
 * Base subclass whose constructor sets serverHost to the snapshot API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 云主机快照使用接口
 */
public class Snapshot extends Base {

    public Snapshot() {
        serverHost = "snapshot.api.qcloud.com";
    }

}
