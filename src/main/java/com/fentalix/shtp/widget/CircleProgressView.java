/*
 * A hand-drawn ring progress view. The style setters change Paint objects and return this for
 * chaining, but they do not invalidate, so their effect appears at the next redraw; only setValue
 * and setTextValue request one. onDraw derives every shape from the view size, paddingScale and
 * stroke width on each pass, so nothing geometric is cached.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of the older version (ui/): a filled circle, a ring in the pre-progress colour,
 * the progress arc (value 0..100) clockwise from 12 o'clock over it, and a text in the middle.
 */
public class CircleProgressView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint prePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * 1 makes the circle use the whole shorter half-dimension; smaller values shrink it towards
     * the centre.
     */
    private float paddingScale = 1f;
    private int value;
    private String textValue = "";

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // STROKE makes these two paints draw rings, while circlePaint keeps the default FILL for
        // the solid disc behind them.
        prePaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CircleProgressView setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public CircleProgressView setCircleBackgroud(int color) {
        circlePaint.setColor(color);
        return this;
    }

    public CircleProgressView setPreProgress(int color) {
        prePaint.setColor(color);
        return this;
    }

    public CircleProgressView setProgress(int color) {
        progressPaint.setColor(color);
        return this;
    }

    public CircleProgressView setProdressWidth(int width) {
        // Both stroke paints get the same width, because onDraw insets the radius using the
        // prePaint width alone.
        prePaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        return this;
    }

    public CircleProgressView setPaddingscale(float scale) {
        paddingScale = scale;
        return this;
    }

    public void setValue(int value) {
        // Clamps the value to 0..100, so 150 becomes 100 and −5 becomes 0, which keeps the sweep
        // within a full turn.
        this.value = Math.max(0, Math.min(value, 100));
        invalidate();
    }

    public void setTextValue(String text) {
        textValue = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting half the stroke keeps the ring inside the view. For example, a 200×100 view
        // with scale 1 and stroke 10 gives min(100, 50) − 5 = 45.
        float radius = Math.min(cx, cy) * paddingScale - prePaint.getStrokeWidth() / 2;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 0, 360, false, prePaint);
        // Starts at −90 degrees, which is 12 o'clock, and sweeps clockwise. The float maths keeps
        // fractions: a value of 33 sweeps 118.8 degrees.
        canvas.drawArc(arcRect, -90, 360f * value / 100, false, progressPaint);
        textPaint.setTextSize(radius / 2);
        // Ascent is negative and descent positive, so taking away their half-sum from cy centres
        // the text vertically on the circle.
        canvas.drawText(textValue, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
