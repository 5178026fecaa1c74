/*
 * Posts a chat notification that opens ZhsChattingActivity when tapped. On Android O and later, a
 * high-importance channel is created and attached before the notification is built. The intent is
 * wrapped in an immutable PendingIntent and posted under one fixed id.
 */
package cn.com.pelrara.securities.zhsSmackIm.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.pelrara.securities.R;

/**
 * 聊天页不在前台时收到交警消息：在通知栏提示，点击打开聊天页
 */
public class MessageRecevieNotification {
    /**
     * A single fixed id means each new message replaces the previous notification instead of
     * adding another one.
     */
    private static final int NOTIFICATION_ID = 9;
    private static final String CHANNEL_ID = "im_message";

    public static void notify(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call; creating a channel whose id already exists keeps that
            // channel, so repeating it is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "在线报警消息", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId(CHANNEL_ID);
        }
        Intent intent = new Intent(context, ZhsChattingActivity.class);
        // NEW_TASK is needed because the context passed in need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and UPDATE_CURRENT, every call reuses one PendingIntent.
        // FLAG_IMMUTABLE is mandatory for apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
