/*
 * Wraps android.util.Log so that messages above one threshold are dropped, and adds helpers that
 * time the spans between calls and dump lists or arrays one line per element. Every logging
 * overload compares the shared mDebuggable with its own level before delegating, so that one field
 * controls all output. msgStartTime sets mTimestamp, and each elapsed call measures from it and
 * then resets it. The dump helpers write through i().
 */
package com.fentalix.shtp.util;

import android.text.TextUtils;

import java.util.List;

public class Log {
    /**
     * Levels rise with verbosity. A call at level L is emitted only when mDebuggable is at least
     * L, so LEVEL_ERROR shows errors only and LEVEL_VERBOSE or LEVEL_ALL show everything.
     */
    public final static int LEVEL_NONE = 0;
    public final static int LEVEL_ERROR = 1;
    public final static int LEVEL_WARN = 2;
    public final static int LEVEL_INFO = 3;
    public final static int LEVEL_DEBUG = 4;
    public final static int LEVEL_VERBOSE = 5;
    public final static int LEVEL_ALL = 6;
    /**
     * Every overload reads this threshold. At LEVEL_NONE (0) no check passes, because the lowest
     * check, for errors, needs 1.
     */
    private static int mDebuggable = LEVEL_NONE;

    /**
     * The single-argument overloads use this tag; the others take the caller's tag.
     */
    private static String mTag = "GES";
    /**
     * Holds the milliseconds of the last msgStartTime or elapsed call. It is 0 until either runs,
     * so an early elapsed reports the time since the epoch.
     */
    private static long mTimestamp = 0;

    public static void v(String string) {
        if (mDebuggable >= LEVEL_VERBOSE) {
            android.util.Log.v(mTag, string);
        }
    }

    public static void v(String tag, String string) {
        if (mDebuggable >= LEVEL_VERBOSE) {
            android.util.Log.v(tag, string);
        }
    }

    /**
     * The Throwable-only overloads pass an empty message so the stack trace is still logged under
     * the tag.
     */
    public static void v(String tag, Throwable tr) {
        if (mDebuggable >= LEVEL_VERBOSE) {
            android.util.Log.v(tag, "", tr);
        }
    }

    public static void v(String tag, String string, Throwable tr) {
        if (mDebuggable >= LEVEL_VERBOSE) {
            android.util.Log.v(tag, string, tr);
        }
    }

    public static void d(String string) {
        if (mDebuggable >= LEVEL_DEBUG) {
            android.util.Log.d(mTag, string);
        }
    }

    public static void d(String tag, String string) {
        if (mDebuggable >= LEVEL_DEBUG) {
            android.util.Log.d(tag, string);
        }
    }

    public static void d(String tag, Throwable tr) {
        if (mDebuggable >= LEVEL_DEBUG) {
            android.util.Log.d(tag, "", tr);
        }
    }

    public static void d(String tag, String string, Throwable tr) {
        if (mDebuggable >= LEVEL_DEBUG) {
            android.util.Log.d(tag, string, tr);
        }
    }

    public static void i(String string) {
        if (mDebuggable >= LEVEL_INFO) {
            android.util.Log.i(mTag, string);
        }
    }

    public static void i(String tag, String string) {
        if (mDebuggable >= LEVEL_INFO) {
            android.util.Log.i(tag, string);
        }
    }

    public static void i(String tag, Throwable tr) {
        if (mDebuggable >= LEVEL_INFO) {
            android.util.Log.i(tag, "", tr);
        }
    }

    public static void i(String tag, String string, Throwable tr) {
        if (mDebuggable >= LEVEL_INFO) {
            android.util.Log.i(tag, string, tr);
        }
    }

    public static void w(String string) {
        if (mDebuggable >= LEVEL_WARN) {
            android.util.Log.w(mTag, string);
        }
    }

    public static void w(String tag, String string) {
        if (mDebuggable >= LEVEL_WARN) {
            android.util.Log.w(tag, string);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (mDebuggable >= LEVEL_WARN) {
            android.util.Log.w(tag, "", tr);
        }
    }

    public static void w(String tag, String string, Throwable tr) {
        if (mDebuggable >= LEVEL_WARN) {
            android.util.Log.w(tag, string, tr);
        }
    }

    public static void e(String string) {
        if (mDebuggable >= LEVEL_ERROR) {
            android.util.Log.e(mTag, string);
        }
    }

    public static void e(String tag, String string) {
        if (mDebuggable >= LEVEL_ERROR) {
            android.util.Log.e(tag, string);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (mDebuggable >= LEVEL_ERROR) {
            android.util.Log.e(tag, "", tr);
        }
    }

    public static void e(String tag, String string, Throwable tr) {
        if (mDebuggable >= LEVEL_ERROR) {
            android.util.Log.e(tag, string, tr);
        }
    }

    public static void msgStartTime(String msg) {
        // The mark is reset even when msg is null or empty; only the log line is skipped.
        mTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(msg)) {
            e("[Started：" + mTimestamp + "]" + msg);
        }
    }

    // 状态打印
    public static void elapsed(String msg) {
        // For example, msgStartTime at 1000 and then elapsed at 1250 logs 250 and moves the mark
        // to 1250, so a next call at 1400 logs 150. Output goes through e(), so it appears at
        // every level from LEVEL_ERROR up.
        long now = System.currentTimeMillis();
        long timeInterval = now - mTimestamp;
        mTimestamp = now;
        e("[Elapsed：" + timeInterval + "]" + msg);
    }

    public static <T> void printList(List<T> list) {
        // Null or empty input prints nothing, not even the begin and end markers.
        if (null == list || list.size() < 1) {
            return;
        }
        int len = list.size();
        i("---begin---");
        for (int i = 0; i < len; i++) {
            // Each line is prefixed with its zero-based index, such as "0:first".
            i(i + ":" + list.get(i).toString());
        }
        i("---end---");
    }

    public static <T> void printArray(T[] list) {
        if (null == list || list.length < 1) {
            return;
        }
        int len = list.length;
        i("---begin---");
        for (int i = 0; i < len; i++) {
            i(i + ":" + list[i].toString());
        }
        i("---end---");
    }

}
