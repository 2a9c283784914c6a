/*
 * Shows a message dialog with one confirm button and a checkbox whose checked state is reported
 * back to the caller. Text set through the chained setters is applied once, in onCreate. The
 * checkbox state is copied into isNotShow, which callers read through isNotShow(). Confirm closes
 * the dialog first and then calls the listener with the tapped view, so the listener sees the
 * final checkbox state. show and dismiss do nothing once the context's Activity is finishing.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fentalix.shtp.R;

public class CommonCheckDialog extends Dialog {
    private Context context;

    private String title = "提    示";
    private String content = "";
    private String tips = "本版本不再提示";
    private String confirm = "确  定";
    private double sWidth = 0.8, sHeight = 0.35;
    /**
     * Starts false and changes only through the checkbox listener, so it stays false when the
     * checkbox is hidden.
     */
    private boolean isNotShow = false;//判断checkBox的点击状态

    private TextView titleTv, contentTv, confirmBtn;
    private CheckBox checkBox;
    private OnClickListener listener;

    public CommonCheckDialog(Context context) {
        // Uses the context's default dialog theme, not a custom style.
        super(context);
        this.context = context;
    }

    public CommonCheckDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public boolean isNotShow() {
        return isNotShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_check);

        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(title);

        contentTv = (TextView) findViewById(R.id.content);
        // The content text is set even when it is empty, so the view still takes its place in the
        // layout.
        contentTv.setText(content);

        checkBox = (CheckBox) findViewById(R.id.not_show_chk);
        // Null or empty tips hides the checkbox with GONE and attaches no listener.
        if (TextUtils.isEmpty(tips)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setText(tips);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // b is the new checked state, so unchecking sets the flag back to false.
                    isNotShow = b;
                }
            });
        }

        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        confirmBtn.setText(confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs; if the Activity is finishing,
                // dismiss returns early but the listener is still called.
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });

        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // For example, 1080 px × 0.8 gives 864 px; the cast truncates.
        lp.width = (int) (display.getWidth() * sWidth); //宽度
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void show() {
        // The cast requires an Activity context; a finishing Activity must not get a new dialog
        // window.
        if (context == null || ((Activity) context).isFinishing())
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        if (context == null || ((Activity) context).isFinishing())
            return;
        super.dismiss();
    }

    public interface OnClickListener {
        public void onClick(View view);
    }

    /**
     * Setters return this so calls can be chained before show.
     */
    public CommonCheckDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonCheckDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonCheckDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonCheckDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public CommonCheckDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    /**
     * The width fraction is read only in onCreate, so it must be set before the first show.
     */
    public CommonCheckDialog setShowSize(double width, double height) {
        this.sWidth = width;
        this.sHeight = height;
        return this;
    }
}
