/*
 * Stand-in for the Umeng social SDK 6.x platform enum, cut down to the platforms the app signs in
 * with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
