// Stand-in for AndPermission 1.x's PermissionListener: the result of a permission request.
package com.yanzhenjie.permission;

import java.util.List;

/**
 * 权限申请结果回调。
 */
public interface PermissionListener {
    /**
     * Every requested permission is granted.
     */
    void onSucceed(int requestCode, List<String> grantPermissions);

    /**
     * At least one requested permission is denied; the list holds the denied ones.
     */
    void onFailed(int requestCode, List<String> deniedPermissions);
}
