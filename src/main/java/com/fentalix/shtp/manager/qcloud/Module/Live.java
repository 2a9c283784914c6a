/*
 * Subclass of Base whose only code sets serverHost to the live API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Live extends Base {

	public Live() {
		this.serverHost = "live.api.qcloud.com";
	}

}
