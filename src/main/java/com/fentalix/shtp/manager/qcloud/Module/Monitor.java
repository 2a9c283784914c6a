/*
 * Subclass of Base whose only code sets serverHost to the monitor API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Monitor extends Base {

	public Monitor() {
		this.serverHost = "monitor.api.qcloud.com";
	}

}
