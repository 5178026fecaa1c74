/*
 * Stand-in for the Umeng social SDK 6.x UMShareAPI. The real one signs the user in through the QQ,
 * WeChat or Weibo app or web page and returns that platform's account data (openid/uid,
 * access_token, ...). Those services are not rebuilt here: doOauthVerify answers "not signed in"
 * through onError, unless a test's own call to setSignedInAccountForTest has given the account to
 * answer with, in which case onComplete gets a copy of it. Answers come on the main looper.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The action number reported with every answer: authorization. */
    private static final int ACTION_AUTHORIZE = 0;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> signedIn =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Test-only: the account doOauthVerify answers with for this platform; null clears it. Nothing
     * but a test's own call sets it.
     */
    public static void setSignedInAccountForTest(SHARE_MEDIA platform, Map<String, String> data) {
        synchronized (signedIn) {
            if (data == null) {
                signedIn.remove(platform);
            } else {
                signedIn.put(platform, new HashMap<String, String>(data));
            }
        }
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
                              final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> account;
        synchronized (signedIn) {
            Map<String, String> data = signedIn.get(platform);
            account = data == null ? null : new HashMap<String, String>(data);
        }
        mainHandler.post(new Runnable() {
            @Override public void run() {
                listener.onStart(platform);
                if (account == null) {
                    listener.onError(platform, ACTION_AUTHORIZE,
                            new IllegalStateException("Not signed in to " + platform
                                    + ": third-party sign-in is not available here"));
                } else {
                    listener.onComplete(platform, ACTION_AUTHORIZE, account);
                }
            }
        });
    }

    /** The real SDK reads the platform app's answer here; nothing comes back from one here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
