/*
 * A centred dialog showing a fixed layout. It has no title, a transparent window background and a
 * width of 85% of the screen. Its confirm button first dismisses the dialog and then calls the
 * optional listener. show() does nothing while the owning Activity is finishing. setListener can
 * be called before or after show, because the listener is read only at click time.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentalix.shtp.R;

/**
 * 银行缴款指引：说明缴款的步骤，点“我知道了”后先关闭再回调，由调用方继续缴款流程。
 */
public class BankPayGuideDialog extends Dialog {
    /**
     * Kept for two things: the finishing check in show and the screen width used in onCreate.
     */
    private Context context;
    private OnClickListener listener;

    public BankPayGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // lines must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_bank_pay_guide_dialog);

        findViewById(R.id.widget_bank_pay_guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener always runs with this dialog
                // already closed.
                dismiss();
                // With no listener set, the button only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        Window dialogWindow = getWindow();
        // The transparent background lets the layout's own shape show, instead of the default
        // dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Uses 85% of the screen width; for example, a 1080-pixel-wide display gives a 918-pixel
        // dialog.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        // Showing a dialog over a finishing Activity can fail with a bad window token, so the call
        // is skipped; a non-Activity context always shows.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        super.show();
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public BankPayGuideDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickListener {
        void onClick(View v);
    }
}
