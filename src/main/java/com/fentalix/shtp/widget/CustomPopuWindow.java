/*
 * Shows a horizontal row of text items as a popup near a touch point, built through the inner
 * Builder. getInstance makes a fresh popup. The Builder stores the bound view and position, the
 * item labels, the touch coordinates and the listener. Its show() builds the row, measures it,
 * places it and shows it over the activity's decor view. Tapping an item dismisses the popup and
 * reports the bound view, its position and the item index.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalix.shtp.R;

/**
 * 长按弹出的横排菜单，显示在手指按下的位置上方（上方放不下时在下方）。
 * 用法：CustomPopuWindow.getInstance(activity).builder.bindView(view, position)
 * .setPopupItemList(items).setPointers(rawX, rawY).setOnPopuListItemClickListener(l).show();
 */
public class CustomPopuWindow extends PopupWindow {
    /**
     * Builder is an inner, non-static class, so its show() uses this popup's activity and
     * PopupWindow methods directly.
     */
    public final Builder builder;
    private final Activity activity;

    private CustomPopuWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        this.builder = new Builder();
    }

    /**
     * Each call makes a new menu, so no menu outlives the activity that showed it.
     */
    public static CustomPopuWindow getInstance(Activity activity) {
        return new CustomPopuWindow(activity);
    }

    public interface OnPopuListItemClickListener {
        /**
         * @param v     the view passed to bindView
         * @param index the position passed to bindView
         * @param which the index of the tapped item in the popup list
         */
        void onPopuListItemClick(View v, int index, int which);
    }

    public class Builder {
        private View bindView;
        private int bindIndex;
        /**
         * Starts as an empty array, so without setPopupItemList the loop in show() adds nothing
         * and an empty row is shown.
         */
        private String[] items = new String[0];
        private int pointX, pointY;
        private OnPopuListItemClickListener listener;

        /**
         * The long-pressed view and its adapter position, handed back to the listener.
         */
        public Builder bindView(View view, int index) {
            this.bindView = view;
            this.bindIndex = index;
            return this;
        }

        public Builder setPopupItemList(String[] items) {
            this.items = items;
            return this;
        }

        /**
         * Screen coordinates of the touch, e.g. MotionEvent.getRawX()/getRawY().
         */
        public Builder setPointers(int x, int y) {
            this.pointX = x;
            this.pointY = y;
            return this;
        }

        public Builder setOnPopuListItemClickListener(OnPopuListItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            // Showing over a finishing activity's window is skipped.
            if (activity.isFinishing()) {
                return;
            }
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setBackgroundResource(R.drawable.widget_custom_popu_bg);
            int padH = dp(14), padV = dp(8);
            for (int i = 0; i < items.length; i++) {
                // A divider goes before every item but the first, so n items give n minus 1
                // dividers.
                if (i > 0) {
                    View line = new View(activity);
                    line.setBackgroundColor(0x66FFFFFF);
                    // The divider is one pixel wide and full height, shortened by the vertical
                    // padding above and below so it matches the text.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.topMargin = lp.bottomMargin = padV;
                    content.addView(line, lp);
                }
                // Copied into a final local so each click listener keeps its own index.
                final int which = i;
                TextView item = new TextView(activity);
                item.setText(items[i]);
                item.setTextColor(Color.WHITE);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                item.setPadding(padH, padV, padH, padV);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the listener runs.
                        dismiss();
                        if (listener != null) {
                            listener.onPopuListItemClick(bindView, bindIndex, which);
                        }
                    }
                });
                content.addView(item);
            }
            setContentView(content);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background is needed for a tap outside to close the popup.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setFocusable(true);
            setOutsideTouchable(true);

            // The row is measured by hand because the placement below needs its size before the
            // popup has been laid out.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = content.getMeasuredWidth();
            int h = content.getMeasuredHeight();
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int gap = dp(10);
            // Centred on the finger and kept on screen, e.g. a 300 px menu at x 100 starts at 0.
            int x = Math.max(0, Math.min(pointX - w / 2, screenWidth - w));
            // The menu goes above the finger with a gap. E.g. a touch at y 50 with an 80 px tall
            // menu and a 20 px gap gives -50, so the menu moves to y 70, below the finger.
            int y = pointY - h - gap;
            if (y < 0) {
                y = pointY + gap;
            }
            // NO_GRAVITY makes x and y offsets from the top-left corner.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        }

        private int dp(float value) {
            // Converts dp to pixels for the current screen density, truncated to an int.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    activity.getResources().getDisplayMetrics());
        }
    }
}
