/*
 * Shares the screen by capturing the current activity's window as a bitmap on the main thread and
 * handing it to the native twsmprojection library, whose startProject opens the session. The
 * single instance, created on the first getInstance call, holds the display size and a state
 * field. startProjectionSession uses that state to refuse a second start and to wait out a cancel
 * in progress. scheduleCapture marks the state projecting and posts one delayed capture message.
 * The handler captures, passes the bitmap to setBitmapInfo, and retries after 500 ms when no
 * bitmap could be taken.
 */
package cn.com.obretec.smartedu.aiclass.manager.project;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectionState2;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseActivity;
import com.v.service.lib.base.ui.BaseHandler;
import com.v.service.lib.pool.ThreadUtil;

import java.util.concurrent.locks.ReentrantLock;

public class ProjectionService {
    /**
     * Not volatile; getInstance is synchronized, so every read and write of it goes through that
     * lock.
     */
    private static ProjectionService instance;
    private static final String logTag = "ProjectionService";
    /**
     * Starts as canceled, the only state from which startProjectionSession goes on to call native
     * code.
     */
    private ProjectionState2 state = ProjectionState2.canceled;
    private BaseHandler<ProjectionService> handler;
    private WindowManager windowManager;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Number of wait passes logged in startProjectionSession; with 1, only the first 200 ms poll
     * is logged.
     */
    private int logEvery = 1;

    static {
        // A load failure is only printed. startProject then throws UnsatisfiedLinkError, which
        // startProjectionSession turns into -1 and the canceled state.
        try {
            System.loadLibrary("twsmprojection");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public native void setBitmapInfo(Bitmap bitmap);

    private native int startProject(String ip, String userId, String port, int width, int height, int pitch);

    private ProjectionService(Context context) {
        new ProjectionLoader();
        new ReentrantLock();
        // Bound to the main looper, so captures run on the UI thread where views are read; message
        // 1 is the only one handled.
        handler = new BaseHandler<ProjectionService>(Looper.getMainLooper(), this) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bitmap bitmap = captureScreenBitmap();
                    if (bitmap != null) {
                        setBitmapInfo(bitmap);
                        Logger.i(logTag, "project-->robin finish execute native method setBitmapInfo", true);
                    } else {
                        Logger.i(logTag, "project-->robin finish execute native method setBitmapInfo bitmap = null ", true);
                        // A null bitmap, as when the window has no size yet, retries after 500 ms.
                        // A successful capture posts nothing more, so each scheduleCapture yields
                        // at most one delivered frame.
                        scheduleCapture(500);
                    }
                }

            }
        };
        // The context is used only here, so later getInstance calls ignore their argument.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initScreenParams();
    }

    public static synchronized ProjectionService getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectionService(context);
        }
        return instance;
    }

    /**
     * Leaves width and height at 0 if reading fails, and startProjectionSession reads them again
     * in that case.
     */
    private void initScreenParams() {
        try {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int deviceWidht = metrics.widthPixels;
            int deviceHeight = metrics.heightPixels;
            screenWidth = deviceWidht;
            screenHeight = deviceHeight;
            Logger.i(logTag, "project-->robin projectServiceStatus  initWindowScreenParams-->deviceWidht=" + screenWidth + ";deviceHeight=" + screenHeight, true);
        } catch (Exception e) {
            Logger.i(logTag, "project-->robin projectServiceStatus  initWindowScreenParams-->exception=" + e.getMessage(), true);
        }
    }

    //取bitmap，
    public Bitmap captureScreenBitmap() {
        // Any exception, including a null last activity, is logged and yields null.
        try {
            Activity mainActivity = BaseActivity.getLastActivity();
            Bitmap bitmap = null;
            View view = mainActivity.getWindow().getDecorView();
            if (view != null) {
                // A view with zero width or height has not been laid out yet, so the method falls
                // through and returns null.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.setDrawingCacheEnabled(true);
                    Bitmap screenBitmap = view.getDrawingCache();

                    Logger.i(logTag, "project-->robin projectServiceStatus  getBitmap()-->view.getDrawingCache() bitmap is null=" + String.valueOf(screenBitmap == null) + ";deviceWidht=" + screenWidth + ";deviceHeight=" + screenHeight, false);

                    //需要缩放的bitmap
                    if (screenBitmap != null && (screenBitmap.getWidth() != screenWidth || screenBitmap.getHeight() != screenHeight)) {
                        int height = screenBitmap.getHeight();
                        int width = screenBitmap.getWidth();
                        double scaleW = (double) screenWidth / width;
                        double scaleH = (double) screenHeight / height;
                        if (scaleW == 1 && scaleH == 1) {
                            return screenBitmap;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postScale((float) scaleW, (float) scaleH);
                        bitmap = Bitmap.createBitmap(screenBitmap, 0, 0, width, height, matrix, true);
                    } else {
                        Logger.i(logTag, "project-->take screen bitmap not need scaled ", true);
                        // Returned unscaled, this is the view's own drawing-cache bitmap.
                        bitmap = screenBitmap;
                    }

                    return bitmap;
                }
            }
        } catch (Exception e) {
            Logger.i(logTag, "project-->robin projectServiceStatus  getBitmap()-->exception=" + e.getMessage(), true);
            return null;
        }
        return null;
    }

    /**
     * Sets state to projecting even when called as a retry from the handler. Removing message 1
     * first keeps at most one capture pending, so a new call replaces the old delay.
     */
    public void scheduleCapture(long delayMs) {
        state = ProjectionState2.projecting;

        // Clear any remaining scheduled tasks
        handler.removeMessages(1);

        // Schedule a new screen capture delayed by delayMs
        handler.sendMessageDelayed(Message.obtain(handler, 1), delayMs);
    }


    public int startProjectionSession(String ip, String userId, String port) {
        // The whole start runs under this lock, including the wait loop, so a second caller blocks
        // until the first returns. The inner synchronized on the same object re-enters without
        // blocking.
        synchronized (this) {
            int rt;
            Logger.i(logTag, "project-->robin projectServiceStatus startProject ip = " + ip + ", userId = " + userId + ", port = " + port + ",projectServiceStatus=" + state, true);

            if (state == ProjectionState2.projecting) {
                return 0;
            }
            // Wait until a running cancel has finished
            int whileCount = 0;
            // Polls every 200 ms while the state is canceling, with no time limit.
            while (state == ProjectionState2.canceling) {
                ThreadUtil.sleepCurrentThread(200);
                if (whileCount < logEvery) {
                    Logger.i(logTag, "project-->robin projectServiceStatus  while()-->startProject = " + state, false);
                }
                whileCount++;
            }

            Logger.i(logTag, "project-->robin projectServiceStatus  startProject = " + state, false);
            synchronized (this) {
                // Only canceled may start. Any other state found after the wait returns 0 without
                // calling native code.
                if (state != ProjectionState2.canceled) {
                    return 0;
                }
                state = ProjectionState2.starting;
            }

            try {
                //初始化屏幕参数
                if (screenWidth == 0 || screenHeight == 0) {
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    int deviceWidht = metrics.widthPixels;
                    int deviceHeight = metrics.heightPixels;
                    screenWidth = deviceWidht;
                    screenHeight = deviceHeight;
                    Logger.i(logTag, "project-->robin projectServiceStatus  initWindowScreenParams-->deviceWidht=" + screenWidth + ";deviceHeight=" + screenHeight, true);
                }
                Logger.i(logTag, "project-->robin projectServiceStatus  begin call jni startProject= " + state, false);

                // Width and height come from the display metrics and pitch is passed as 0; rt is
                // the native result, returned unchanged.
                rt = startProject(ip, userId, port, screenWidth, screenHeight, 0);

            } catch (Throwable t) {
                Logger.w(logTag, t.getLocalizedMessage(), t);
                state = ProjectionState2.canceled;

                return -1;
            }

            // Once the native call returns, the state goes back to canceled whatever rt is.
            state = ProjectionState2.canceled;

            return rt;
        }
    }
}
