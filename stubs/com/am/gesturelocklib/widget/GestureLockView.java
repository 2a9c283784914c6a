// Stand-in for the gesture-lock library's GestureLockView: a 3x3 grid of circles on which the user
// draws a pattern. The pattern is the string of the touched cells' numbers (1 to 9, row by row),
// compared with the key set by setKey and handed to the OnGestureFinishListener when the finger
// lifts.
package com.am.gesturelocklib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格。
 */
public class GestureLockView extends View {

    /**
     * Called once per drawn pattern. success is true when the pattern equals the key.
     */
    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    private static final int COLOR_NORMAL = 0xFFC8C8C8;
    private static final int COLOR_RIGHT = 0xFF3C8CE7;
    private static final int COLOR_ERROR = 0xFFE84E40;
    /**
     * How long a finished pattern stays on screen before the grid clears.
     */
    private static final long CLEAR_DELAY_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mCenterX = new float[9];
    private final float[] mCenterY = new float[9];
    private float mRadius;

    private final boolean[] mSelected = new boolean[9];
    private final List<Integer> mPath = new ArrayList<>();
    private float mTouchX;
    private float mTouchY;
    private boolean mDrawing;
    /**
     * Colour of the finished pattern: right or error.
     */
    private int mResultColor = COLOR_RIGHT;

    private String mKey;
    private OnGestureFinishListener mListener;

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The pattern a drawing must match to count as success.
     */
    public void setKey(String key) {
        mKey = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        mListener = listener;
    }

    /**
     * Recolours the pattern now on screen: true shows it as right, false as an error.
     */
    public void setUpDiyColor(boolean right) {
        mResultColor = right ? COLOR_RIGHT : COLOR_ERROR;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact height the grid is made square.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, height) : width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a centred square split into 3x3 cells.
        float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2;
        float cell = side / 3;
        for (int i = 0; i < 9; i++) {
            mCenterX[i] = left + cell * (i % 3 + 0.5f);
            mCenterY[i] = top + cell * (i / 3 + 0.5f);
        }
        mRadius = cell * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClearRunnable);
                clearPattern();
                mDrawing = true;
                hitCell(mTouchX, mTouchY);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    hitCell(mTouchX, mTouchY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    mDrawing = false;
                    finishPattern();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDrawing = false;
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Adds the cell under (x, y) to the pattern. A line passing straight over an unused cell
     * (e.g. 1 to 3 over 2) takes that cell too.
     */
    private void hitCell(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (mSelected[i]) {
                continue;
            }
            float dx = x - mCenterX[i];
            float dy = y - mCenterY[i];
            if (dx * dx + dy * dy <= mRadius * mRadius) {
                if (!mPath.isEmpty()) {
                    int last = mPath.get(mPath.size() - 1);
                    int rowSum = last / 3 + i / 3;
                    int colSum = last % 3 + i % 3;
                    if (rowSum % 2 == 0 && colSum % 2 == 0) {
                        int middle = rowSum / 2 * 3 + colSum / 2;
                        if (!mSelected[middle]) {
                            select(middle);
                        }
                    }
                }
                select(i);
                return;
            }
        }
    }

    private void select(int cell) {
        mSelected[cell] = true;
        mPath.add(cell);
    }

    private void finishPattern() {
        if (mPath.isEmpty()) {
            invalidate();
            return;
        }
        StringBuilder pattern = new StringBuilder();
        for (int cell : mPath) {
            pattern.append(cell + 1);
        }
        String pwd = pattern.toString();
        boolean success = mKey != null && mKey.equals(pwd);
        mResultColor = success ? COLOR_RIGHT : COLOR_ERROR;
        invalidate();
        if (mListener != null) {
            mListener.OnGestureFinish(success, pwd);
        }
        postDelayed(mClearRunnable, CLEAR_DELAY_MS);
    }

    private void clearPattern() {
        mPath.clear();
        for (int i = 0; i < 9; i++) {
            mSelected[i] = false;
        }
        mResultColor = COLOR_RIGHT;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mClearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = mDrawing ? COLOR_RIGHT : mResultColor;

        // Lines between the chosen cells, then to the finger while drawing.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRadius * 0.15f);
        mPaint.setColor(activeColor);
        for (int i = 1; i < mPath.size(); i++) {
            int from = mPath.get(i - 1);
            int to = mPath.get(i);
            canvas.drawLine(mCenterX[from], mCenterY[from], mCenterX[to], mCenterY[to], mPaint);
        }
        if (mDrawing && !mPath.isEmpty()) {
            int last = mPath.get(mPath.size() - 1);
            canvas.drawLine(mCenterX[last], mCenterY[last], mTouchX, mTouchY, mPaint);
        }

        // Circles: a ring for each cell, with a filled dot in the chosen ones.
        for (int i = 0; i < 9; i++) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRadius * 0.06f + 1);
            mPaint.setColor(mSelected[i] ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mPaint);
            if (mSelected[i]) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius * 0.3f, mPaint);
            }
        }
    }
}
