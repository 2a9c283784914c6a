/*
 * Lets callers store and read preferences as Object by dispatching on the runtime type to the
 * typed SharedPrefUtil methods. put chooses by the value's class and get by the default's class,
 * so a key must be read back with a default of the type it was saved as; otherwise
 * SharedPreferences throws ClassCastException.
 */
package com.fentalix.shtp.util;

import android.content.Context;

/**
 * 按值的类型存取 SharedPreferences，与 SharedPrefUtil 同一个文件（键名见 manager.AppKeyMgr）。
 */
public class SPUtils {

    /**
     * 保存：String、Integer、Long、Boolean 按各自类型，其他按 toString()
     */
    public static void put(Context context, String key, Object object) {
        if (object instanceof Integer) {
            SharedPrefUtil.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            SharedPrefUtil.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            SharedPrefUtil.putBoolean(key, (Boolean) object);
        } else {
            // Strings and every other type end here, for example a Float 1.5f is stored as "1.5",
            // and String.valueOf turns a null value into "null".
            SharedPrefUtil.putString(key, String.valueOf(object));
        }
    }

    /**
     * 读取：按缺省值的类型读，没有时返回缺省值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return SharedPrefUtil.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return SharedPrefUtil.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return SharedPrefUtil.getBoolean(key, (Boolean) defaultObject);
        }
        // A null default stays null instead of becoming "null", so a missing key reads as null.
        return SharedPrefUtil.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
