/*
 * Subclasses the Umeng social SDK's Weibo share callback activity, adding no code.
 */
package cn.com.pelrara.securities;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
