/*
 * Handles JPush broadcasts in two cases. A received notification is relayed as a local broadcast
 * to NewMainActivity's receivers with its title, alert text and any extras; the unread count kept
 * in SharedPrefUtil is then raised by one and shown on the launcher badge. An opened notification
 * starts SplashActivity with the whole push bundle attached. Intents without extras and other
 * actions are ignored.
 */
package com.fentalix.shtp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.fentalix.shtp.activity.login.SplashActivity;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.JPushUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 极光推送的接收器：收到通知时未读数加一并告诉首页有新消息（红点），点开通知时经启动页进入消息详情
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "notification received, msg id: " + bundle.getString(JPushInterface.EXTRA_MSG_ID));
            Intent msgIntent = new Intent(NewMainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(NewMainActivity.KEY_TITLE, bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            msgIntent.putExtra(NewMainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_ALERT));
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (!JPushUtil.isEmpty(extras)) {
                msgIntent.putExtra(NewMainActivity.KEY_EXTRAS, extras);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
            // 新消息计入未读数（首页红点、桌面角标），读过后由消息页减去
            int unreadNum = SharedPrefUtil.getInt(Constant.JPUSH_UNREAD_NUM_KEY, 0) + 1;
            SharedPrefUtil.putInt(Constant.JPUSH_UNREAD_NUM_KEY, unreadNum);
            ShortcutBadger.applyCount(context.getApplicationContext(), unreadNum);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "notification opened, msg id: " + bundle.getString(JPushInterface.EXTRA_MSG_ID));
            Intent start = new Intent(context, SplashActivity.class);
            // The entire push bundle is passed under a single key rather than field by field.
            start.putExtra(Constant.FROM_JPUSH_ENTER_MAIN_ACTIVITY, bundle);
            // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
            // drops any activities above an existing SplashActivity in the task.
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(start);
        }
    }
}
