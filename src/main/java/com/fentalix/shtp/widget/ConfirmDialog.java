/*
 * Wraps a CommonDialog with no title, so it shows only a message with cancel and confirm buttons
 * and forwards confirm to an OnConfirmListener.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;

/**
 * 只有一段提示文字的确认对话框（取消 | 确定），确定后先关闭再回调。
 */
public class ConfirmDialog {
    private final CommonDialog dialog;

    public ConfirmDialog(Activity activity) {
        dialog = new CommonDialog(activity);
        // An empty title makes CommonDialog hide its title row.
        dialog.setTitle("");
    }

    public ConfirmDialog setMessage(String message) {
        dialog.setContent(message);
        return this;
    }

    public ConfirmDialog setOnConfirmListener(final OnConfirmListener listener) {
        dialog.setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog d) {
                // CommonDialog has already dismissed the dialog by the time this runs.
                if (listener != null) {
                    listener.onConfirm(d);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }
}
