/*
 * Builds "提示" dialogs whose confirm button runs the caller's listener and whose cancel button only
 * dismisses the dialog. showAuthenticateDialog reuses showDialog with a listener that opens
 * MyInfoActivity through BaseActivity.push.
 */
package com.fentalix.shtp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.base.BaseActivity;

/**
 * 提示对话框：标题"提示"，确定按钮执行回调，取消按钮关闭对话框
 */
public class AlertDialogUtil {

    private Context context;
    /**
     * The label is read when the dialog is built, so setPositiveButton must be called before
     * showDialog to change it.
     */
    private String positiveButton = "确定";

    public AlertDialogUtil(Context context) {
        this.context = context;
    }

    /**
     * 设置确定按钮的文字
     */
    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * 显示提示框，点确定时执行 listener
     */
    public void showDialog(String message, DialogInterface.OnClickListener listener) {
        // A new dialog is built and shown on each call; the context must be one that can host a
        // dialog, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 需要实人认证的提示框，确定后进入"我的信息"页面进行实人认证
     */
    public void showAuthenticateDialog(String message) {
        showDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.push(context, MyInfoActivity.class);
            }
        });
    }
}
