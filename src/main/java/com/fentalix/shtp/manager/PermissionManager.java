/*
 * Wraps AndPermission runtime permission requests in two styles. Single-step: build with a
 * permission list and PermsCallBack, then call startCheckPerms; the result goes through the shared
 * mCallbackListener under REQUEST_PERMS. Multi-step: pass your own request code and
 * PermissionListener to startCheckPermsAll or startCheckAllBack, then finish with
 * startCheckSuccess, whose REQUEST_PERMS code routes the final result to permsCallBack. All
 * requests use the same rationale dialog.
 */
package com.fentalix.shtp.manager;

import android.content.Context;

import com.fentalix.shtp.util.Utils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 权限验证
 */
public class PermissionManager {
    /**
     * mCallbackListener acts on this code only, so only requests tagged with it reach
     * permsCallBack.
     */
    private static final int REQUEST_PERMS = 201;
    private Context context;
    /**
     * Null when built with the one-argument constructor; startCheckPerms and startCheckPermsAll
     * read it.
     */
    private String[] permissions;
    /**
     * Optional; when null a grant is ignored and a denial only shows the toast.
     */
    private PermsCallBack permsCallBack;

    /**
     * 全部验证完成后监听
     * 在onSucceed中调用
     */
    public interface PermsCallBack {
        void success();

        /**
         * 权限被拒绝时调用（提示之后）
         */
        default void failure() {
        }
    }

    /**
     * 设置全部验完成后的回调
     *
     * @param permsCallBack
     */
    public void setPermsCallBack(PermsCallBack permsCallBack) {
        this.permsCallBack = permsCallBack;
    }

    /**
     * 当需要验证的权限分成1个以上步骤验证时
     *
     * @param context
     */
    public PermissionManager(Context context) {
        this.context = context;
    }

    /**
     * 第2-N个权限验证
     *
     * @param permissions
     */
    public void startCheckSuccess(String[] permissions) {
        // Uses the argument, not the field; with the one-argument constructor setPermsCallBack
        // must be called before the result arrives for success or failure to be delivered.
        AndPermission.with(context)
                .requestCode(REQUEST_PERMS)
                .permission(permissions)
                .rationale(mRationaleListener)
                .callback(mCallbackListener)
                .start();
    }

    /**
     * 启动每步验证
     *
     * @param requestCode
     * @param permissions
     * @param setpCallBack
     */
    public void startCheckAllBack(int requestCode, String[] permissions, PermissionListener setpCallBack) {
        // The given listener receives the result directly, so permsCallBack and the denial toast
        // are not involved.
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permissions)
                .rationale(mRationaleListener)
                .callback(setpCallBack)
                .start();
    }

    /**
     * 当需要验证的权限一步就可以完成验证申请
     *
     * @param context       上下文
     * @param permissions   权限列表
     * @param permsCallBack 验证结果回调
     */
    public PermissionManager(Context context, String[] permissions, PermsCallBack permsCallBack) {
        this.context = context;
        this.permissions = permissions;
        this.permsCallBack = permsCallBack;
    }

    /**
     * 启动验证
     */
    public void startCheckPerms() {
        // Requests the list given to the constructor. A grant reaches permsCallBack.success(), and
        // a denial shows a toast and calls permsCallBack.failure().
        AndPermission.with(context)
                .requestCode(REQUEST_PERMS)
                .permission(permissions)
                .rationale(mRationaleListener)
                .callback(mCallbackListener)
                .start();
    }

    /**
     * 当需要验证的权限分成1个以上步骤验证时
     * 启动验证
     *
     * @param permissions
     */
    public PermissionManager(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * 第1个权限验证
     *
     * @param requestCode
     * @param setpCallBack
     */
    public void startCheckPermsAll(int requestCode, PermissionListener setpCallBack) {
        // Requests the list from the two-argument constructor and reports to the caller's own
        // listener under the caller's code.
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permissions)
                .rationale(mRationaleListener)
                .callback(setpCallBack)
                .start();
    }

    /**
     * 回调监听。
     */
    private PermissionListener mCallbackListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Grants under any other code are ignored here.
            if (REQUEST_PERMS == requestCode) {
                if (permsCallBack != null) {
                    permsCallBack.success();
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Shown for any request code routed here. For REQUEST_PERMS permsCallBack.failure()
            // follows.
            Utils.showToast(context, "未获取相应权限，请到设置中心开启权限！");
            if (REQUEST_PERMS == requestCode && permsCallBack != null) {
                permsCallBack.failure();
            }
        }
    };

    /**
     * Rationale支持，这里自定义对话框。
     */
    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            // AndPermission calls this when a rationale is due; the library's rationale dialog is
            // shown with the given Rationale.
            AndPermission.rationaleDialog(context, rationale).show();
        }
    };

}
