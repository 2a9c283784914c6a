/*
 * Renders a six-digit numeric input as a row of square boxes instead of a normal text line. The
 * constructor limits input to six digits and hides the caret, the background and the real text.
 * onSelectionChanged pins the selection at the end. onDraw then draws each box and the typed
 * digits itself, highlighting the box where the next digit goes. getPasswordString returns the
 * typed text.
 */
package com.fentalix.shtp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 邮政编码输入框：6 个方格，每格一位数字，当前要输入的格子高亮。
 * 输入的内容用 getPasswordString() 取得，setText 可以预先填入前几位。
 */
public class PostCodeInputView extends AppCompatEditText {
    private static final int CODE_LENGTH = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float boxGap;
    private float radius;

    public PostCodeInputView(Context context) {
        this(context, null);
    }

    public PostCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PostCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The box spacing and corner radius are in pixels, derived from dp for the screen density.
        boxGap = dp(8);
        radius = dp(4);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        setBackground(null);

        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(1));
        // Copied before the text colour is made transparent below, since after that
        // getCurrentTextColor would return the transparent colour.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The digits are drawn in the boxes by onDraw, not by EditText itself.
        setTextColor(Color.TRANSPARENT);
    }

    /**
     * The digits typed so far (at most 6).
     */
    public String getPasswordString() {
        return getText() == null ? "" : getText().toString();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Keeps the caret at the end, so digits are always typed and deleted from the right.
        int length = getText() == null ? 0 : getText().length();
        if (selStart != length || selEnd != length) {
            setSelection(length);
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String code = getPasswordString();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width left after the five gaps is divided among six boxes.
        float boxWidth = (width - boxGap * (CODE_LENGTH - 1)) / CODE_LENGTH;
        // The box side is also capped by the height so the boxes stay square. E.g. 300 px content,
        // a 16 px gap and 30 px height give boxWidth (300 - 80) / 6 ≈ 36.7, so boxSize is 30 and
        // the row starts (300 - 180 - 80) / 2 = 20 px in.
        float boxSize = Math.min(boxWidth, height);
        float top = getPaddingTop() + (height - boxSize) / 2;
        // Centres the row when the view is wider than six square boxes need.
        float left = getPaddingLeft() + (width - boxSize * CODE_LENGTH - boxGap * (CODE_LENGTH - 1)) / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (boxSize + boxGap);
            box.set(x, top, x + boxSize, top + boxSize);
            // The box at index code.length() is highlighted while focused. With all six digits
            // typed that index is 6, so no box is highlighted.
            boxPaint.setColor(i == code.length() && isFocused() ? 0xFF1E88E5 : 0xFFCCCCCC);
            canvas.drawRoundRect(box, radius, radius, boxPaint);
            if (i < code.length()) {
                // Offsetting the baseline by half of ascent plus descent centres each digit
                // vertically in its box.
                canvas.drawText(String.valueOf(code.charAt(i)), box.centerX(),
                        box.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
