package com.fentalix.shtp.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers of the older version (ui/): coloured parts of a text.
 */
public class TextStringUtil {

    /**
     * The text with the characters from start (inclusive) to end (exclusive) drawn in color.
     */
    public static CharSequence setAtContent(String text, int start, int end, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
