/*
 * Subclass of Base whose only code sets serverHost to the tdsql API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Tdsql extends Base {

	public Tdsql() {
		this.serverHost = "tdsql.api.qcloud.com";
	}

}
