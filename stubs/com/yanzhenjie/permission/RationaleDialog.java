// Stand-in for AndPermission 1.x's RationaleDialog: the library's own explanation dialog, whose
// buttons resume or cancel the request.
package com.yanzhenjie.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 权限申请说明对话框。
 */
public class RationaleDialog {

    private final AlertDialog.Builder mBuilder;

    RationaleDialog(Context context, final Rationale rationale) {
        // Title, message and button texts are fixed Chinese strings here; the library takes them
        // from its string resources.
        mBuilder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage("您之前拒绝了此功能所需的权限，请允许授权，否则该功能无法使用。")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                });
    }

    public void show() {
        mBuilder.show();
    }
}
