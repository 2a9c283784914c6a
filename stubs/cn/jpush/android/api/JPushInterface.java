// Stand-in for the JPush SDK's JPushInterface: no push server is reachable here, so the
// registration id is made on this device once and kept in SharedPreferences; the calls that only
// switch SDK behaviour locally act on this process alone. Messages arrive through
// cn.jpush.android.service.PushDelivery, which broadcasts the actions below as the SDK does.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * 推送入口：注册ID、调试开关、清除通知。
 */
public class JPushInterface {
    /** Broadcast to the app's receiver when a notification has been shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Broadcast to the app's receiver when the user taps a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Extras of those broadcasts. */
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPushInterface";
    private static final String PREFS_NAME = "jpush_registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean sDebug;

    /**
     * Turns on the SDK's own log lines (registration).
     */
    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Registers this device: makes the registration id if there is none yet.
     */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    /**
     * The id of this install. Made on first use (registration has no server to answer here) and
     * the same on every later call, across restarts.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String rid = prefs.getString(KEY_REGISTRATION_ID, null);
        if (rid == null) {
            rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, rid).apply();
            if (sDebug) {
                Log.d(TAG, "registered, rid:" + rid);
            }
        }
        return rid;
    }

    /**
     * Removes every notification this app has shown.
     */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
