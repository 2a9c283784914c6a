/*
 * Subclass of Base whose only code sets serverHost to the scaling API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Scaling extends Base {

	public Scaling() {
		this.serverHost = "scaling.api.qcloud.com";
	}

}
