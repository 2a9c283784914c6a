/*
 * Draws a circular progress ring: a grey full circle, a blue arc for the progress starting at 12
 * o'clock, and a centred label. setProgress clamps the value and requests a redraw. onDraw works
 * out the largest circle that fits inside the padding, then draws the ring, the arc and the label,
 * which comes from the text generator or a default percentage.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从 12 点方向顺时针画出进度，中间显示文字。
 * 文字默认是百分比，可以用 RingProgressBarTextGenerator 自定义。
 */
public class RingProgressBar extends View {
    /**
     * No shown code changes max, so progress always runs from 0 to 100.
     */
    private int max = 100;
    private int progress = 0;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * The width is shared by both ring paints so the arc lies exactly on the grey ring.
     */
    private float ringWidth;

    private RingProgressBarTextGenerator textGenerator;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(0xFFE0E0E0);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        // Round caps give the progress arc rounded ends, which reach slightly past the swept
        // angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF1E88E5);

        textPaint.setColor(0xFF1E88E5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /**
     * Values are clamped to 0..max (100). Safe to call from a worker thread, e.g. an upload
     * progress callback.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void setRingProgressBarTextGenerator(RingProgressBarTextGenerator textGenerator) {
        this.textGenerator = textGenerator;
        // A new generator takes effect on the next draw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // Half the stroke is taken off so the stroke stays inside the content area. E.g. 200 px
        // square content and an 8 px stroke give radius 96.
        float radius = Math.min(contentWidth, contentHeight) / 2f - ringWidth / 2f;
        // A view too small for the stroke draws nothing.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);

        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is 12 o'clock; e.g. 25 of 100 sweeps a quarter circle.
        canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);

        // The default label is an integer percentage, e.g. progress 33 of 100 gives "33%".
        String text = textGenerator != null
                ? textGenerator.generateText(this, progress, max)
                : progress * 100 / max + "%";
        // A generator that returns null leaves the centre empty.
        if (text != null) {
            // Centres the text vertically on the baseline.
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    /**
     * 生成圆环中间的文字
     */
    public interface RingProgressBarTextGenerator {
        /**
         * Receives the bar itself plus the current progress and max.
         */
        String generateText(RingProgressBar progressBar, int progress, int progressMax);
    }
}
