/*
 * Adds a thin horizontal progress bar across the top of a WebView and keeps it up to date by
 * polling. Attaching to a window starts a runnable that reads getProgress every 100 ms and shows
 * or hides the bar. Detaching stops it, and scrolling moves the bar so it stays at the visible
 * top.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView，页面加载完（进度 100）后进度条隐藏。
 * 进度是定时读取 getProgress() 得到的，所以调用方可以照常设置自己的 WebChromeClient。
 */
public class ProgressWebView extends WebView {
    /**
     * The polling period in milliseconds.
     */
    private static final long POLL_INTERVAL = 100;

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        // WebView lays its children out like an AbsoluteLayout: full width at the top.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        // The bar stays hidden until the first poll sees a page still loading.
        progressBar.setVisibility(View.GONE);
    }

    private final Runnable pollProgress = new Runnable() {
        @Override
        public void run() {
            int progress = getProgress();
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // Reschedules itself, so polling continues for as long as the view is attached,
            // including after a page has finished.
            postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(pollProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback ends the poll loop, so it does not keep running on a detached
        // view.
        removeCallbacks(pollProgress);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps the bar at the top of the visible area while the page scrolls.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        // The scroll offsets become the bar's position. E.g. after scrolling down 500 px the bar
        // sits at y 500 in page coordinates, which is the top of the visible area.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
    }
}
