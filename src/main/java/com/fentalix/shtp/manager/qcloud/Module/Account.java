/*
 * Subclass of Base whose only code sets serverHost to the account API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Account extends Base {

	public Account() {
		this.serverHost = "account.api.qcloud.com";
	}

}
