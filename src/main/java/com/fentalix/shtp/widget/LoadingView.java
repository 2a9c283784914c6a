/*
 * Lays out a spinning progress indicator above a grey loading message, both centred, built
 * entirely in code so it can sit in a layout or be created directly.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面内的加载视图：居中的转圈进度和一行提示文字。
 * LoadingDialog 是弹框形式，这个可以直接放进布局。
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        // Chains to the two-argument constructor so both entry points build the same children.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tvLoading = new TextView(context);
        tvLoading.setText("正在加载中...");
        tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvLoading.setTextColor(0xFF999999);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8 dp converted to pixels separates the text from the spinner.
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        addView(tvLoading, lp);
    }
}
