/*
 * Subclass of Base whose only code sets serverHost to the feecenter API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Feecenter extends Base {

	public Feecenter() {
		this.serverHost  = "feecenter.api.qcloud.com";
	}

}
