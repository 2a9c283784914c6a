/*
 * Wraps onClick so that onNoDoubleClick runs only when more than MIN_CLICK_DELAY_TIME has passed
 * since the last accepted click.
 */
package com.fentalix.shtp.listener;

import android.view.View;

/**
 *   防止重复点击：间隔不足 1 秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    //两次点击的最小间隔，毫秒
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    //上一次有效点击时间
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks do not move lastClickTime, and a click exactly 1000 ms after the last
        // accepted one is still ignored.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    /**
     * 有效点击的处理
     */
    public abstract void onNoDoubleClick(View v);
}
