// Stand-in for AndPermission 1.x's RationaleListener: asked to explain a request the user denied
// before, ahead of asking again.
package com.yanzhenjie.permission;

/**
 * 权限申请说明回调。
 */
public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
