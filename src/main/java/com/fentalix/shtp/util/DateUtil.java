/*
 * Formats and parses date strings with a new SimpleDateFormat for each call in Locale.CHINA, so no
 * formatter is shared between threads. parse is the one place where parsing happens and returns
 * null on empty or unparsable input. Each public method turns that null into its own fallback: 0,
 * false, "" or the input unchanged. parseAny tries three patterns in turn for strings of unknown
 * precision.
 */
package com.fentalix.shtp.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 * 服务器时间多为 "yyyy-MM-dd HH:mm:ss"（可能带 ".0" 等尾巴），违法时间为 "yyyy-MM-dd HH:mm"。
 */
public class DateUtil {
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_HM = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss，用作请求时间 qqsj
     */
    public static String getDate() {
        return format(new Date(), FORMAT_DATE_TIME);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm（违法时间格式）
     */
    public static String getNorDate() {
        return format(new Date(), FORMAT_DATE_HM);
    }

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getOnlyDate() {
        return format(new Date(), FORMAT_DATE);
    }

    /**
     * 拼在链接上的时间戳 yyyyMMddHHmmss，避免页面缓存
     */
    public static String getDataUrl() {
        return format(new Date(), "yyyyMMddHHmmss");
    }

    /**
     * "yyyy-MM-dd HH:mm" 格式的时间转毫秒，无法解析时返回 0
     */
    public static long getLongtime(String time) {
        // DateFormat.parse reads only the prefix it needs, so "yyyy-MM-dd HH:mm:ss" input also
        // parses here, with its seconds ignored.
        Date date = parse(time, FORMAT_DATE_HM);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 日期 date1 是否早于 date2（yyyy-MM-dd），用于判断有效期是否已过；无法解析时返回 false
     */
    public static boolean isgetDate(String date1, String date2) {
        Date d1 = parse(date1, FORMAT_DATE);
        Date d2 = parse(date2, FORMAT_DATE);
        if (d1 == null || d2 == null) {
            return false;
        }
        // Equal dates give false; only a strictly earlier day returns true.
        return d1.before(d2);
    }

    /**
     * 按 fromPattern 解析后以 toPattern 输出；为空返回 ""，无法解析时原样返回
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date d = parse(date, fromPattern);
        return d == null ? date : format(d, toPattern);
    }

    /**
     * 输出 yyyy-MM-dd
     */
    public static String formatDateyMd(String date) {
        return reformat(date, FORMAT_DATE);
    }

    /**
     * 输出 yyyy-MM-dd HH:mm
     */
    public static String formatDateyMdHm(String date) {
        return reformat(date, FORMAT_DATE_HM);
    }

    /**
     * 消息列表时间：当天显示 HH:mm，昨天显示 "昨天 HH:mm"，更早显示 yyyy-MM-dd
     */
    public static String formatDateTime(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date d = parseAny(date);
        if (d == null) {
            return date;
        }
        Calendar target = Calendar.getInstance();
        target.setTime(d);
        Calendar today = Calendar.getInstance();
        // Both calendars use the device time zone. isSameDay compares year and day of year, so a
        // time on the current day shows only "HH:mm".
        if (isSameDay(target, today)) {
            return format(d, "HH:mm");
        }
        // Calendar.add moves across month and year ends, so on the first day of a year the
        // comparison still matches the last day of the previous year.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(target, today)) {
            return "昨天 " + format(d, "HH:mm");
        }
        return format(d, FORMAT_DATE);
    }

    /**
     * 视频文件名中的时间 yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm；无法解析时返回 ""
     */
    public static String formatDateyyyyyMMddHHmm(String time) {
        Date d = parse(time, "yyyyMMddHHmmss");
        return d == null ? "" : format(d, FORMAT_DATE_HM);
    }

    /**
     * 倒计时毫秒数转为 "mm:ss"，超过一小时为 "HH:mm:ss"
     */
    public static String converLongTimeToStr(long time) {
        // Example: 3725000 ms is 3725 s, which gives 1 h, 2 min and 5 s, so "01:02:05"; 59999 ms
        // truncates to 59 s and gives "00:59".
        long totalSeconds = time / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    private static String reformat(String date, String toPattern) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date d = parseAny(date);
        return d == null ? date : format(d, toPattern);
    }

    // 依次尝试 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd
    private static Date parseAny(String date) {
        // The longest pattern goes first; if "yyyy-MM-dd" were tried first it would match a full
        // time stamp's prefix and drop its time. A "yyyy-MM-dd HH:mm" string fails the seconds
        // pattern and is taken by the next one.
        Date d = parse(date, FORMAT_DATE_TIME);
        if (d == null) {
            d = parse(date, FORMAT_DATE_HM);
        }
        if (d == null) {
            d = parse(date, FORMAT_DATE);
        }
        return d;
    }

    private static Date parse(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // Trimming first removes surrounding spaces, and parse ignores any text after the
            // pattern, such as a trailing ".0".
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
