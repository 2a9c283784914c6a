/*
 * Changes only how lowercase ASCII letters are displayed: ReplacementTransformationMethod swaps
 * each character of getOriginal for the one at the same index in getReplacement, so both arrays
 * must stay in alphabet order.
 */
package com.fentalix.shtp.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框小写字母显示为大写（车牌、发动机号、证件号等）。
 * 只改变显示，取值时仍需 StringUtil.exChange 转为大写。
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
