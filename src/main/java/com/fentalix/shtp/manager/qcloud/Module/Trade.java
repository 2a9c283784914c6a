/*
 * Subclass of Base whose only code sets serverHost to the trade API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Trade extends Base {

	public Trade() {
		this.serverHost = "trade.api.qcloud.com";
	}

}
