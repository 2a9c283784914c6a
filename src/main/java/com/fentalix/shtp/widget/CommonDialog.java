/*
 * A modal prompt that callers build by chaining setters for the title, the content, the button
 * texts and the listeners, then call show(). The texts live in fields. refreshViews copies them
 * onto the views once onCreate has looked those views up, and every text setter calls it again, so
 * a change made while the dialog is open appears at once. onCreate also wires the two buttons and
 * sizes the window to a share of the screen width. show and dismiss both check the Context passed
 * to the constructor.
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
 * 通用提示对话框：标题、内容、取消和确定两个按钮。
 * setCancel("") 只留下确定按钮；两个按钮都先关闭对话框，再通知监听。
 */
public class CommonDialog extends Dialog {
    /**
     * Kept to test whether the owning activity is finishing in show and dismiss, and to read the
     * screen width in onCreate.
     */
    private Context context;

    /**
     * Defaults that stay until a setter replaces them; the inner spaces are part of the shown
     * text.
     */
    private String title = "提    示";
    private String content = "";
    private String confirm = "确  定";
    private String cancel = "取  消";
    /**
     * The share of the screen width the window takes; on a 1080 px wide screen lp.width becomes
     * (int) (1080 * 0.8) = 864.
     */
    private double sWidth = 0.8;

    private TextView titleTv, contentTv, confirmBtn, cancelBtn;
    private View btnSplitLine;
    private OnClickListener listener;
    private OnCancelClickListener cancelListener;

    public CommonDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a dialog theme (the one-argument constructor) the window would get a title bar
        // and the default frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_common_dialog);

        titleTv = (TextView) findViewById(R.id.widget_common_dialog_title);
        contentTv = (TextView) findViewById(R.id.widget_common_dialog_content);
        confirmBtn = (TextView) findViewById(R.id.widget_common_dialog_confirm);
        cancelBtn = (TextView) findViewById(R.id.widget_common_dialog_cancel);
        btnSplitLine = findViewById(R.id.widget_common_dialog_btn_line);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the activity is finishing, dismiss() returns without closing anything, yet
                // the listener below is still called.
                dismiss();
                if (listener != null) {
                    listener.onClick(CommonDialog.this);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancelClick(CommonDialog.this);
                }
            }
        });
        // Setters called before the first show() only stored their text because the views were
        // null, so this call is what first puts those texts on screen.
        refreshViews();

        Window dialogWindow = getWindow();
        // With a transparent window background, only the background drawn by the layout itself is
        // visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * sWidth);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Puts the current texts on the views; does nothing before onCreate, which calls it itself.
     * A dialog that is reused therefore shows the texts set since its last show.
     */
    private void refreshViews() {
        if (titleTv == null) {
            return;
        }
        // An empty title hides the title row, an empty cancel text the cancel button.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleTv.setText(title);
        contentTv.setText(content);
        confirmBtn.setText(confirm);
        if (TextUtils.isEmpty(cancel)) {
            cancelBtn.setVisibility(View.GONE);
            btnSplitLine.setVisibility(View.GONE);
        } else {
            cancelBtn.setText(cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            btnSplitLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Showing and dismissing are skipped once the activity is finishing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        super.dismiss();
    }

    /**
     * 确定按钮的监听
     */
    public interface OnClickListener {
        /**
         * The dialog passed in is this CommonDialog, already dismissed unless its activity was
         * finishing.
         */
        void onClick(Dialog dialog);
    }

    /**
     * 取消按钮的监听
     */
    public interface OnCancelClickListener {
        void onCancelClick(Dialog dialog);
    }

    /**
     * A null listener makes confirm only close the dialog.
     */
    public CommonDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setCancelListener(OnCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence): a String argument resolves here, so the text
     * goes to the layout's title view, and an empty title hides that row.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        refreshViews();
        return this;
    }

    /**
     * Content is shown as given; there is no check for an empty or missing text, unlike the title
     * and the cancel button.
     */
    public CommonDialog setContent(String content) {
        this.content = content;
        refreshViews();
        return this;
    }

    /**
     * The confirm button stays visible whatever text it is given, even an empty one.
     */
    public CommonDialog setConfirm(String confirm) {
        this.confirm = confirm;
        refreshViews();
        return this;
    }

    /**
     * Null or empty text hides the cancel button, leaving confirm alone.
     */
    public CommonDialog setCancel(String cancel) {
        this.cancel = cancel;
        refreshViews();
        return this;
    }
}
