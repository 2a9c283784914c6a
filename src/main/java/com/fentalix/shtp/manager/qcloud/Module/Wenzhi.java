/*
 * Subclass of Base whose only code sets serverHost to the wenzhi API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Wenzhi extends Base {

	public Wenzhi() {
		this.serverHost = "wenzhi.api.qcloud.com";
	}

}
