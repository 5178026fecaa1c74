package cn.com.pelrara.securities.zhsSmackIm.ui;

import android.content.Context;

// TODO #9: the notification for a chat message received while the chat is closed.
public class MessageRecevieNotification {
    public static void notify(Context context, String text) {
    }
}
