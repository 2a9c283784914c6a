/*
 * Subclass of Base whose only code sets serverHost to the snapshot API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Snapshot extends Base {

	public Snapshot() {
		this.serverHost = "snapshot.api.qcloud.com";
	}

}
