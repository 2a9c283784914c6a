/*
 * Typed wrapper over one private SharedPreferences file, reached through MyApplication's context,
 * so it works from anywhere once the application has a context. Every getter and setter fetches
 * the preferences again. Each setter writes a single key and calls commit, which writes to disk
 * synchronously on the calling thread. The two key helpers only forward to AppKeyMgr.
 */
package com.fentalix.shtp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.manager.AppKeyMgr;

/**
 * 程序的 SharedPreferences 存取（全部存放在同一个文件中），键名见 manager.AppKeyMgr 与 util.Constant。
 * 使用 MyApplication 的 Context，调用处无需传入 Context。
 */
public class SharedPrefUtil {
    /**
     * All keys share this file name, so changing it would leave values saved under the old name
     * unread.
     */
    private static final String PREFS_NAME = "app_sharedpreferences";

    /**
     * Android caches one SharedPreferences instance per name in a process, so fetching it on every
     * call is cheap.
     */
    private static SharedPreferences getPrefs() {
        return MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        // Removing a key that isn't present leaves the file unchanged.
        getPrefs().edit().remove(key).commit();
    }

    /**
     * 呼叫挪车信息的键（按当前手机号区分），同 AppKeyMgr.getMoveCarInfoKey
     */
    public static String getMoveCarInfoKey() {
        // The key depends on the current phone number, so the value read through it changes when
        // the user changes.
        return AppKeyMgr.getMoveCarInfoKey();
    }

    /**
     * 呼叫挪车开始时间的键（按当前手机号区分），同 AppKeyMgr.getMoveCarStartTimeKey
     */
    public static String getMoveCarStartTimeKey() {
        return AppKeyMgr.getMoveCarStartTimeKey();
    }
}
