/*
 * Base subclass whose constructor sets serverHost to the image API host.
 */
package com.fentalix.shtp.network.qcloud.Module;

/**
 * 图片处理模块入口
 */
public class Image extends Base {

    public Image() {
        serverHost = "image.api.qcloud.com";
    }

}
