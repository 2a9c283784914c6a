/*
 * Base subclass whose constructor sets serverHost to the account API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 账户信息模块入口
 */
public class Account extends Base {

    public Account() {
        serverHost = "account.api.qcloud.com";
    }

}
