/*
 * Stand-in for the Umeng push SDK 2.x UmengRegistrar. The real one reads the device token that
 * Umeng's push cloud issued; this one returns the same locally made token as PushAgent ("" until
 * registration has finished).
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
