// Part of the AMap search stand-in (the served search SDK needs AMap's web service, which this host
// cannot reach): the result codes the callbacks report.
package com.amap.api.services.core;

/**
 * 搜索结果码。
 */
public class AMapException extends Exception {
    /** The search succeeded. */
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** Nothing known at the point or under the name. */
    public static final int CODE_AMAP_CLIENT_UNKNOWN_ERROR = 1900;

    public AMapException(String message) {
        super(message);
    }
}
