/*
 * View helpers: dp-to-pixel conversion, a brief brightness flash on an ImageView as touch
 * feedback, and a drawable that switches between two images on the selected state.
 */
package com.fentalix.shtp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * 界面相关的辅助方法
 */
public class UIUtil {

    /** 点击变暗后恢复原样的时间（毫秒） */
    private static final long LIGHT_RESTORE_DELAY = 200;

    /**
     * dp 转 px，按系统屏幕密度计算
     */
    public static int dip2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5f rounds to the nearest pixel before the cast truncates: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px. Resources.getSystem() uses the system display metrics, not an
        // app context.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 改变图片亮度作为点击反馈：brightness 为负变暗、为正变亮（-255~255），随后恢复
     */
    public static void changeLight(final ImageView imageView, int brightness) {
        ColorMatrix matrix = new ColorMatrix();
        // The fifth column adds brightness to R, G and B and leaves alpha alone; results are
        // clamped to 0–255, so -50 darkens each channel by 50.
        matrix.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        // After 200 ms every colour filter on the view is cleared, including one set before this
        // call.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.clearColorFilter();
            }
        }, LIGHT_RESTORE_DELAY);
    }

    /**
     * 选中/未选中两张图组成的 Drawable，配合 View.setSelected 使用
     */
    public static Drawable getStateListDrawable(Context context, int unselectedResId, int selectedResId) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and an empty state set matches
        // everything, so the selected entry must be added first.
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, selectedResId));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, unselectedResId));
        return drawable;
    }
}
