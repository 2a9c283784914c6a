/*
 * Limits what a text field accepts, with the rule chosen by the type given to the constructor.
 * Under the InputFilter contract, returning null keeps the new text and any other value replaces
 * it.
 */
package com.fentalix.shtp.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeInputFilter implements InputFilter
{

    private int type;
    public static final int T_SFZH = 1;
    public static final int T_OTHER_ZJ = 2;
    public static final int T_DZ_JZZF = 3;


    public CodeInputFilter(int t)
    {
        type = t;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        switch (type)
        {
            case T_SFZH:
                // Every character of the whole source is checked, not just the start..end range.
                for (int i = 0; i < source.length(); i++)
                    if ("0123456789Xx".indexOf(source.charAt(i)) < 0){
                        // Returning the span being replaced leaves the field unchanged, so one bad
                        // character rejects the whole insertion; pasting "12a3" adds nothing.
                        return dest.subSequence(dstart, dend);
                    }

                break;
            case T_OTHER_ZJ:
                for (int i = 0; i < source.length(); i++)
                    if ("0123456789QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm-()".indexOf(source.charAt(i)) < 0)
                        return dest.subSequence(dstart, dend);
                break;
            case T_DZ_JZZF:
                // A character class of ASCII and full-width punctuation. find() hits on the first
                // such character anywhere, and returning "" then drops the entire insertion.
                String regex="[-_`~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*——+|{}【】‘；：”“’。，、？]";
                Matcher m1 = Pattern.compile(regex). matcher(source.toString());
                if (m1. find()) { //这里可以有多种判断，如find()，matches()等，这里如果用matches()，则只能判断是否完全匹配，不能单个字非法判断。
                    return "";
                }
                break;
            default:
                // Only input that is exactly one space is dropped; "a b" still passes.
                if (source.equals(" ")) return "";
                break;
        }
        return null;
    }
}
