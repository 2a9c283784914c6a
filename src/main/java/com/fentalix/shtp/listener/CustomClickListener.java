/*
 * Click listener that drops repeats: a click counts as single only when more than timeInterval ms
 * have passed since the last accepted click, otherwise onFastClick runs.
 */
package com.fentalix.shtp.listener;

import android.view.View;

/**
 *   防止双击和快速点击
 */
public abstract class CustomClickListener implements View.OnClickListener{
    //点击事件间隔时间--默认1000，毫秒
    private long timeInterval = 1000;
    //上一次点击时间
    private long mLastClickTime;

    public CustomClickListener() {
    }

    public CustomClickListener(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        long timeD = currentTimeMillis - mLastClickTime;
        // With 1000 ms, clicks at t, t+600 and t+1001 give single, fast, single; rejected clicks
        // do not reset the window.
        if (timeD > timeInterval) {//单击
            onSingleClick();
            mLastClickTime = currentTimeMillis;
        } else {//快速点击
            onFastClick();
        }
    }
    /**
     * 当单位时间内点击次数多余一次的处理,处理快速点击
     */
    protected abstract void onFastClick();
    /**
     * 单击事件处理
     */
    protected abstract void onSingleClick();
}
