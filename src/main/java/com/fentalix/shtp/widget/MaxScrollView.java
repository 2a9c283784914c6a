/*
 * Caps a ScrollView's measured height at a fraction of the screen height, while shorter content
 * keeps its natural size.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

public class MaxScrollView extends ScrollView {
    /**
     * Zero turns the cap off, and it stays zero if reading the display metrics throws.
     */
    private int maxHeight = 0;

    public MaxScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        try {
            // Limit the view to 70% of the screen height
            maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so that measured sizes exist to compare against, and so the width is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On a 1920 px tall screen the cap is 1344, so content measuring 2000 is cut to 1344 while
        // content measuring 1000 stays 1000.
        if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }
}
