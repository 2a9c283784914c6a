/*
 * A loading indicator kept in the static field dialog, so the static show and close helpers track
 * at most one instance at a time. show either updates the text and cancel flags of the existing
 * dialog or creates and shows a new one. close dismisses it and clears the reference, and
 * detaching from the window clears it too.
 */
package com.fentalix.shtp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentalix.shtp.R;

/**
 * 加载动画
 */

public class LoadingDialog extends Dialog {

    public static LoadingDialog dialog;
    /**
     * Shared message that onCreate reads; it is assigned before a new dialog is shown, so the
     * first display already has the text.
     */
    public static String msg;
    private TextView tvLoading;

    /**
     * True whenever a tracked reference exists, which lasts until close or window detach.
     */
    public static boolean isShow() {
        boolean isShow = false;
        if (null != dialog) {
            isShow = true;
        }
        return isShow;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;//背景不变暗
        window.setAttributes(params);
        if (!TextUtils.isEmpty(msg)) {
            tvLoading.setText(msg);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the static reference only when it still points at this instance, so a newer
        // dialog created in the meantime stays tracked.
        if (dialog == this) {
            dialog = null;
        }
    }

    public static void show(Context context, boolean isCanceledOnTouchOutside) {
        show(context, isCanceledOnTouchOutside, "正在加载中...");
    }

    /**
     * Builds the message with String.format; for example, "%d%%" with 50 gives "50%".
     */
    public static void show(Context context, boolean isCanceledOnTouchOutside, String format, Object... args) {
        show(context, isCanceledOnTouchOutside, String.format(format, args));
    }

    public static void show(Context context, boolean isCanceledOnTouchOutside, String str) {
        LoadingDialog.msg = str;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            // One flag drives both outside-touch and back-key cancellation.
            dialog.setCancelable(isCanceledOnTouchOutside);
            dialog.tvLoading.setText(msg);
        } else {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog.setCancelable(isCanceledOnTouchOutside);
            dialog.show();
        }
    }

    public static void close() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Clearing after dismiss lets the next show create a fresh dialog.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
