// Stand-in for the JPush SDK's push connection (its link to the push servers, which have no
// address here). deliver() does what the SDK does when a notification for this device arrives: it
// shows the notification and broadcasts NOTIFICATION_RECEIVED to the app's receiver; tapping the
// notification broadcasts NOTIFICATION_OPENED with the same extras. Whoever plays the push server
// (a test, a tool) calls deliver().
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知的送达：显示通知并通知 App 的接收器。
 */
public class PushDelivery {
    private static final String CHANNEL_ID = "jpush_notification";
    private static int nextNotificationId = 1;

    private PushDelivery() {
    }

    /**
     * Delivers one notification message.
     *
     * @param msgId  the push's message id (EXTRA_MSG_ID)
     * @param title  notification title
     * @param alert  notification text
     * @param extras JSON text of the push's custom fields, or null
     * @return the id of the notification shown
     */
    public static synchronized int deliver(Context context, String msgId, String title, String alert, String extras) {
        Context app = context.getApplicationContext();
        int notificationId = nextNotificationId++;
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_MSG_ID, msgId);
        bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        bundle.putString(JPushInterface.EXTRA_ALERT, alert);
        bundle.putString(JPushInterface.EXTRA_EXTRA, TextUtils.isEmpty(extras) ? "{}" : extras);
        bundle.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getBroadcast(app, notificationId,
                broadcast(app, JPushInterface.ACTION_NOTIFICATION_OPENED, bundle),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(app, CHANNEL_ID) : new Notification.Builder(app);
        Notification notification = builder
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        manager.notify(notificationId, notification);

        app.sendBroadcast(broadcast(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, bundle));
        return notificationId;
    }

    /** The SDK's broadcasts go to the app's own package, with the package name as category. */
    private static Intent broadcast(Context app, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtras(extras);
        return intent;
    }
}
