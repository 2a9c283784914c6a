/*
 * Treats null, "" and whitespace-only strings alike as empty.
 */
package com.fentalix.shtp.util;

/**
 * 推送相关的辅助方法
 */
public class JPushUtil {

    /**
     * 推送附加字段是否为空：null、空串或只有空白都算空
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
