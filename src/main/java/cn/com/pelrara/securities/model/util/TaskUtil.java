/*
 * Task helpers. One brings the app to the front using its launcher intent. The other checks
 * whether the top activity of the app's first task has a given simple class name.
 */
package cn.com.pelrara.securities.model.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 任务栈工具
 */
public class TaskUtil {

    /**
     * 将应用的任务栈切到前台（应用未运行时从启动页打开）
     */
    public static void bringAppToForeground(Context context) {
        // The launcher intent of this package, used to resume the existing task or start it fresh.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed when context is not an activity; RESET_TASK_IF_NEEDED brings an
        // existing task forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * Looks only at the first task returned by getAppTasks; returns false when there are none.
     */
    public static boolean isTopActivity(Context context, String activitySimpleName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        // Matching on "." plus the name means "MainActivity" matches "x.y.MainActivity" but not
        // "x.y.OtherMainActivity".
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        return top != null && top.getClassName().endsWith("." + activitySimpleName);
    }
}
