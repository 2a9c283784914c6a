/*
 * Subclass of Base whose only code sets serverHost to the market API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Market extends Base {

	public Market() {
		this.serverHost = "market.api.qcloud.com";
	}

}
