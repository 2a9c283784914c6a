/*
 * Shows a centred dialog with a content text, an optional tips line, and cancel and confirm
 * buttons. The setters only store fields, which onCreate copies onto the views when the dialog is
 * first shown. Confirm dismisses the dialog and then calls the WfclPayDialogListener with the
 * tapped button, while cancel only dismisses.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentalix.shtp.R;

/**
 * 违法缴款前的信息确认对话框：列出姓名、证件号、罚款等（每行一项），下面是提示文字，
 * 确认后先关闭再回调 onConfigOkListener 去生成缴款订单。
 */
public class CreateWfclPayDialog extends Dialog {
    private Context context;
    private String content = "";
    private String tips = "";
    private WfclPayDialogListener listener;

    public CreateWfclPayDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_create_wfcl_pay_dialog);

        ((TextView) findViewById(R.id.widget_wfcl_pay_content)).setText(content);
        TextView tipsTv = (TextView) findViewById(R.id.widget_wfcl_pay_tips);
        // Empty tips hide the tips line.
        if (TextUtils.isEmpty(tips)) {
            tipsTv.setVisibility(View.GONE);
        } else {
            tipsTv.setText(tips);
        }
        // Cancel gives no callback, so the listener learns only of a confirm.
        findViewById(R.id.widget_wfcl_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.widget_wfcl_pay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already gone when the callback runs.
                dismiss();
                if (listener != null) {
                    // The argument is the confirm button view, not the dialog.
                    listener.onConfigOkListener(v);
                }
            }
        });

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // E.g. on a 1080 px wide screen the dialog is 918 px wide.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        // Showing for a finishing activity is skipped rather than adding the dialog to its window.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        super.show();
    }

    /**
     * Setters must run before the first show; onCreate reads them once.
     */
    public CreateWfclPayDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CreateWfclPayDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public CreateWfclPayDialog setListener(WfclPayDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface WfclPayDialogListener {
        void onConfigOkListener(View v);
    }
}
