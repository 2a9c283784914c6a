// Stand-in for AndPermission 1.x's Rationale: lets the app's rationale UI go on with the request
// or give it up.
package com.yanzhenjie.permission;

/**
 * 权限申请说明后的继续/取消。
 */
public interface Rationale {
    /**
     * Gives up the request; the callback gets onFailed.
     */
    void cancel();

    /**
     * Goes on with the request.
     */
    void resume();
}
