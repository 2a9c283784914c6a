// Stand-in for AndPermission 1.x's AndPermission: the entry point of the request builder and of
// the library's rationale dialog.
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * 运行时权限申请入口。
 */
public class AndPermission {

    private AndPermission() {
    }

    /**
     * Starts a request from an activity (which can ask the user) or another context (which can
     * only check).
     */
    public static Request with(Context context) {
        return new Request(context);
    }

    /**
     * The library's dialog explaining a request before it is made again.
     */
    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }
}
