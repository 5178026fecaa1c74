/*
 * Stand-in for the Umeng social SDK 6.x PlatformConfig. The real one hands these app keys to the
 * WeChat, Weibo and QQ SDKs for sharing and sign-in. Those services are not rebuilt here, so the
 * keys are ignored.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
