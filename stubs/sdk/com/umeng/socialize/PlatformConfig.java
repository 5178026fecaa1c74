/*
 * Stand-in for the Umeng social SDK 6.x PlatformConfig. The real one hands these app keys to the
 * WeChat, Weibo and QQ SDKs for sharing and sign-in. Those services are not rebuilt here, so the
 * keys are only kept.
 */
package com.umeng.socialize;

public class PlatformConfig {

    static String weixinAppId;
    static String weixinAppSecret;
    static String sinaWeiboAppKey;
    static String sinaWeiboAppSecret;
    static String qqZoneAppId;
    static String qqZoneAppKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sinaWeiboAppKey = appKey;
        sinaWeiboAppSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqZoneAppId = appId;
        qqZoneAppKey = appKey;
    }
}
