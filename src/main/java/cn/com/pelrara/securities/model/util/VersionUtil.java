/*
 * Reads the installed version name and compares it part by part with a dotted server version to
 * decide whether an update exists.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本工具
 */
public class VersionUtil {

    public static String getVersionName(Context context) {
        try {
            // Returns "" when the package is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 服务器版本号（点分数字）高于本机时返回 true
     */
    public static boolean hasNewVersionToUpdate(Context context, String serverVersion) {
        // A null server version never counts as newer.
        if (serverVersion == null) {
            return false;
        }
        String[] server = serverVersion.split("\\.");
        String[] local = getVersionName(context).split("\\.");
        // Missing parts count as 0: "1.10.0" against "1.9" compares 1=1, then 10>9, giving true;
        // "1.2" against "1.2.0" is equal everywhere, giving false.
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? parse(server[i]) : 0;
            int l = i < local.length ? parse(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a plain number, such as "3-beta", counts as 0.
            return 0;
        }
    }
}
