/*
 * Base subclass whose constructor sets serverHost to the tdsql API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * tdsql模块入口
 */
public class Tdsql extends Base {

    public Tdsql() {
        serverHost = "tdsql.api.qcloud.com";
    }

}
