/*
 * Stand-in for the Umeng push SDK 2.x (PushAgent). The real agent registers the device with Umeng's
 * push cloud, gets a device token back and shows the notifications that cloud sends. There is no
 * Umeng cloud here: registration makes a random UUID as the id, keeps it in the app's
 * SharedPreferences so it stays the same across starts, and answers the callback on the main
 * looper. No notification ever arrives by itself; a test or run hands a message to the click handler
 * through getNotificationClickHandler(), as the push service would when the user taps one.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One agent per application (a new Application, as in each Robolectric test, gets a new one). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** The real agent uses it for the notifications it shows; none are shown here. */
    public void setNotificationPlaySound(int mode) {
    }

    /** The real agent reports the app start to Umeng; there is no service to report to here. */
    public void onAppStart() {
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /**
     * Turns push on and registers. The id is made once and stored, and like the real SDK's answer
     * it becomes visible (and the callback runs) only later, on the main looper.
     */
    public void enable(final IUmengRegisterCallback callback) {
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
        mainHandler.post(new Runnable() {
            @Override public void run() {
                String id;
                synchronized (PushAgent.this) {
                    id = prefs.getString(KEY_REGISTRATION_ID, "");
                    if (id.isEmpty()) {
                        id = UUID.randomUUID().toString();
                        prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
                    }
                }
                if (callback != null) {
                    callback.onRegistered(id);
                }
            }
        });
    }

    public boolean isRegistered() {
        return !getRegistrationId().isEmpty();
    }

    /** The device token, or "" before registration has finished. */
    public String getRegistrationId() {
        return prefs.getString(KEY_REGISTRATION_ID, "");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Not in the real SDK: lets a test or run deliver a tapped notification to the app's handler. */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }
}
