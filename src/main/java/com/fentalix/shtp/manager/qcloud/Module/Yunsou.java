/*
 * Subclass of Base whose only code sets serverHost to the yunsou API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Yunsou extends Base {

	public Yunsou() {
		this.serverHost = "yunsou.api.qcloud.com";
	}

}
