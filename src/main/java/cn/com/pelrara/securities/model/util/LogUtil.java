/*
 * Wraps android.util.Log so that its five level methods write only while one shared static switch
 * is on, and setIsLogging silences or restores all of them at once.
 */
package cn.com.pelrara.securities.model.util;

import android.util.Log;

/**
 * Log工具类
 *
 */
public class LogUtil {

    /**
     * Starts true, so messages are written until setIsLogging(false) is called, and the setting is
     * shared by all callers.
     */
    private static boolean isLogging = true;

    public static boolean isLogging() {
        return isLogging;
    }

    public static void setIsLogging(boolean isLogging) {
        LogUtil.isLogging = isLogging;
    }

    /**
     * 记录错误日志
     */
    public static void e(String tag, String message) {
        // The flag is read on each call, so a change applies from the next message, and a message
        // sent while it is off is dropped rather than queued.
        if (isLogging) {
            Log.e(tag, message);
        }
    }

    /**
     * 记录调试日志
     */
    public static void d(String tag, String message) {
        if (isLogging) {
            Log.d(tag, message);
        }
    }

    /**
     * 记录信息日志
     */
    public static void i(String tag, String message) {
        if (isLogging) {
            Log.i(tag, message);
        }
    }

    /**
     * 记录警告日志
     */
    public static void w(String tag, String message) {
        if (isLogging) {
            Log.w(tag, message);
        }
    }

    /**
     * 记录详细日志
     */
    public static void v(String tag, String message) {
        if (isLogging) {
            Log.v(tag, message);
        }
    }

}
