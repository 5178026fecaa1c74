/*
 * Stand-in for the Umeng social SDK 6.x sign-in listener. The real SDK reports the QQ / WeChat /
 * Weibo authorization through it; here UMShareAPI reports "not signed in" or the account a test set.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
