/*
 * Colors the status bar.
 */
package cn.com.pelrara.securities.model.util;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * 状态栏着色
 */
public class SystemBarTintManagerUtil {

    public static void setStatusBarColor(Activity activity, int colorResId) {
        // colorResId is a resource id resolved to a color value first; Window.setStatusBarColor
        // exists only from API 21.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }
}
