/*
 * Shows toasts, with a stored application context as fallback.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class ToastUtil {
    /**
     * Set by initToastUtil; until then a null context passed to showText has no fallback.
     */
    private static Context mAppContext;

    public static void initToastUtil(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static void showText(Context context, String text, int duration) {
        // A null context falls back to the stored application context, so toasts can be shown from
        // places with no activity.
        Toast.makeText(context != null ? context : mAppContext, text, duration).show();
    }
}
