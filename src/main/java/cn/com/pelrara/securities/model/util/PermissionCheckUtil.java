/*
 * Reports whether the camera, fine location and audio recording permissions are granted right now.
 * It only checks and never requests them.
 */
package cn.com.pelrara.securities.model.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionCheckUtil {

    private static boolean granted(Context context, String permission) {
        // ContextCompat also handles older API levels, where permissions are granted at install
        // time.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkAudioPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }
}
