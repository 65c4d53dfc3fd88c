/*
 * Brings this app's task to the foreground. It scans up to 200 running tasks and moves the first
 * one whose top activity belongs to this package to the front, logging the start, the move and the
 * end.
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.app.ActivityManager;
import android.content.Context;

import com.v.service.lib.base.log.Logger;

import java.util.List;

public class TopActivityUtils {
    /** Moves the first running task of this app to the front. */
    public static void bringAppToFront(Context mContext) {

        Logger.i("TAG", "float call topApp--->start....", true);
        try {

            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // From Android 5.0 on, getRunningTasks returns only the caller's own tasks, which
            // still covers this app's task.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(200);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                String pkName = task.topActivity.getPackageName();

                if (pkName.equals(mContext.getPackageName())) {

                    am.moveTaskToFront(task.id, 0);
                    Logger.i("TAG", "float call topApp--->moveTaskToFront....", true);
                    break;
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SecurityException when the app lacks the REORDER_TASKS
            // permission, is logged and swallowed, so callers get no sign that nothing moved.
            e.printStackTrace();
            Logger.w("TAG", "float call topApp--->exception...." + e.getLocalizedMessage());
        }
        Logger.i("TAG", "float call topApp--->finish....", true);
    }


}
