/*
 * Lazily created singleton that holds the system NotificationManager and clears notifications,
 * optionally also resetting the stored unread counter and the launcher badge to zero.
 */
package com.fentalix.shtp.manager;

import android.app.NotificationManager;
import android.content.Context;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.util.SharedPrefUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 消息提示管理
 */
public class NoticeManager {
    private static final String TAG = NoticeManager.class.getSimpleName();

    private Context mContext = null;
    private NotificationManager mNotificationManager = null;

    /**
     * Uses the application context from MyApplication, so the singleton does not hold any
     * activity.
     */
    private NoticeManager() {
        mContext = MyApplication.getContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NoticeManager getInstance() {
        return NoticeManager.Loader.INSTANCE;
    }

    /**
     * 清除所有消息通知
     */
    public void clearAllMessageNotify() {
        mNotificationManager.cancelAll();
    }

    /**
     * 清除所有消息通知和图标上的数量
     */
    public void clearAllMsgNotifyAndIcon() {
        mNotificationManager.cancelAll();
        // The stored count and the badge are zeroed together so the next increment starts from 0
        // and matches the icon.
        SharedPrefUtil.putInt("jpush_unread_num_key", 0);
        ShortcutBadger.applyCount(mContext.getApplicationContext(), 0);
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class Loader {
        static NoticeManager INSTANCE = new NoticeManager();
    }

}
