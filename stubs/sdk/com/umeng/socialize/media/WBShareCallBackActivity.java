/*
 * Stand-in for the Umeng social SDK 6.x WBShareCallBackActivity. The real one receives the Weibo
 * client's answer after a share; there is no Weibo client here, so it is a plain, empty Activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
