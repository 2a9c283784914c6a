/*
 * A centred dialog that shows an optional title, an image, a checkbox with tip text and a confirm
 * button, all set through chained setters. The setters only store values in fields. onCreate reads
 * them once, when the dialog is first shown, so they must be called before the first show. The
 * checkbox state is copied into isNotShow so the caller can read it after the dialog closes. Both
 * show and dismiss do nothing once the owning Activity is finishing.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;

/**
 * 对话框
 */
public class ImageCheckDialog extends Dialog {

    private TextView titleTv, confirmBtn;
    private ImageView ivPost;
    private CheckBox checkBox;
    private String title = "";
    private int imgsrc = 0;
    private String tips = "";
    private String confirm = "确定";
    private OnClickListener listener;
    private Context context;
    /**
     * Fraction of the display width used as the dialog width in onCreate; for example, 0.8 on a
     * 1080 px wide display gives 864 px.
     */
    private double sWidth = 0.8;//0--1
    private double sHeight = 0.35;//0--1
    /**
     * Follows the checkbox on every change and stays false if the box is never touched.
     */
    private boolean isNotShow = false;

    public ImageCheckDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ImageCheckDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public boolean isNotShow() {
        return isNotShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_check);
        titleTv = (TextView) findViewById(R.id.title);
        // A null or empty title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        ivPost = (ImageView) findViewById(R.id.iv_image_post);
        // Uses the resource id stored by setImageSrc, or 0 if it was never called.
        ivPost.setImageResource(imgsrc);
        checkBox = (CheckBox) findViewById(R.id.not_show_chk);
        checkBox.setText(tips);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNotShow = isChecked;
            }
        });
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        confirmBtn.setText(confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so the dialog is already closing when the
                // callback gets the confirm button view.
                dismiss();
                if (listener != null) listener.onClick(v);
            }
        });

        // The context is cast to Activity to reach its WindowManager, so a non-Activity context
        // fails here with a ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (d.getWidth() * sWidth);
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void show() {
        // Showing is skipped while the Activity is finishing, so no window is attached to it; the
        // same cast requires an Activity context.
        if (null != context && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Same guard as show, so a dismiss during Activity teardown is silently ignored.
        if (null != context && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    public ImageCheckDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置标题
     */
    public ImageCheckDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置图片
     */
    public ImageCheckDialog setImageSrc(int ImgSrc) {
        this.imgsrc = ImgSrc;
        return this;
    }

    /**
     * 设置提示
     */
    public ImageCheckDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    /**
     * 设置确定提示
     */
    public ImageCheckDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    /**
     * 显示宽高占屏幕的比例
     */
    public ImageCheckDialog setShowSize(double sWidth, double sHeight) {
        // sWidth is applied only in onCreate, so this call must come before the first show to
        // affect the width.
        this.sWidth = sWidth;
        this.sHeight = sHeight;
        return this;
    }

    public interface OnClickListener {
        void onClick(View v);
    }
}
