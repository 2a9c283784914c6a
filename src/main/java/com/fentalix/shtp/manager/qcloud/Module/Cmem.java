/*
 * Subclass of Base whose only code sets serverHost to the cmem API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Cmem extends Base {

	public Cmem() {
		this.serverHost = "cmem.api.qcloud.com";
	}

}
