/*
 * Subclass of Base whose only code sets serverHost to the image API host.
 */
package com.fentalix.shtp.manager.qcloud.Module;

public class Image extends Base {

	public Image() {
		this.serverHost = "image.api.qcloud.com";
	}

}
