/*
 * Subclass of Base whose only code sets serverHost to the bill API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Bill extends Base {

	public Bill() {
		this.serverHost = "bill.api.qcloud.com";
	}

}
