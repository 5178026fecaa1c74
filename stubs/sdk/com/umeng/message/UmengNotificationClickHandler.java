/*
 * Stand-in for the Umeng push SDK 2.x notification click handler. The real SDK calls it when the user
 * taps a pushed notification; here nothing is pushed, so a test or run calls dealWithCustomAction
 * itself on the handler got from PushAgent.getNotificationClickHandler(). Apps override the method.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Called for a notification whose action is "custom"; does nothing unless overridden. */
    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
