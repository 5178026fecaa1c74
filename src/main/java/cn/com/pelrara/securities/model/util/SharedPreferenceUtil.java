/*
 * Saves the login name and password in the private "securities" preferences file, reads them back,
 * and can wipe the file. Reads return an empty string when nothing was saved.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息
 */
public class SharedPreferenceUtil {
    public static final String PREFERENCE_NAME = "securities";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_PASSWORD = "password";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserLoginInfo(String userName, String password, Context context) {
        // Both values go into one edit, so they are saved together; apply updates memory at once
        // and writes to disk in the background.
        getPreferences(context).edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password).apply();
    }

    public static String getUserName(Context context) {
        // Returns "" when nothing is saved, so callers test for empty rather than null.
        return getPreferences(context).getString(KEY_USER_NAME, "");
    }

    public static String getPassword(Context context) {
        return getPreferences(context).getString(KEY_PASSWORD, "");
    }

    public static void removeAll(Context context) {
        // clear removes every key in this preferences file, not only the two login values.
        getPreferences(context).edit().clear().apply();
    }
}
