/*
 * Static helpers that stop and restart screen projection through the ScreenProjector singleton.
 * Both do nothing below Android 5.0, where MediaProjection is not available. startProjection runs
 * on a pool thread: it stops any current projection, starts one toward the given address, and logs
 * whether it started.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.util;

import android.content.Context;
import android.os.Build;

import cn.com.obretec.smartedu.aiclass.manager.project.ScreenProjector;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.pool.ThreadUtil;
import com.v.service.lib.pool.interfaces.IRunnableExecuteWork;

public class ProjectionUtil {

    public static void stopProjection(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        Logger.i("ProjectionUtil", "endScreenProjection--->brand = " + brand + ", model = " + model);
        // On one specific brand and model, the running projection is left in place.
        if ("seewo".equals(brand) && "XP12A".equals(model)) {
            // 该设备上不结束投屏
            return;
        }
        ScreenProjector.getInstance(context).stopProjection();
    }

    /**
     * Returns at once; the start result is only logged, never returned to the caller.
     */
    public static void startProjection(final Context context, final String ip, final int port, final String userId, final int screenPos){
        ThreadUtil.execute(new IRunnableExecuteWork() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    return;
                // On the excluded device this stop is skipped, so the new start is requested while
                // the earlier projection may still be running.
                stopProjection(context);
                boolean isStart = ScreenProjector.getInstance(context).startProjection(ip, port, userId, screenPos);
                Logger.i("ProjectionUtil", "startProjection 5.0 isStart= "+isStart,true);
            }
        });
    }
}
