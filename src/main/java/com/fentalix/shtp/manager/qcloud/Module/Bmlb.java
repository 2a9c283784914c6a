/*
 * Subclass of Base whose only code sets serverHost to the bmlb API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Bmlb extends Base {

	public Bmlb() {
		this.serverHost = "bmlb.api.qcloud.com";
	}

}
