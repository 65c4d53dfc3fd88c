/*
 * Abstract activity base that splits startup into ordered subclass hooks and manages one progress
 * dialog per activity. onCreate registers the activity through ProcessServiceFactory, records
 * display metrics once per process and reads the loading tip from config. It then calls
 * onCreateFindView, optionally shows the dialog, and calls onCreateAddListener and
 * onCreateInitData. On the first onResume a background thread runs onCreateTaskLoadData, then
 * onCreateTaskAddView runs on the UI thread and the dialog is dismissed; later resumes dismiss it
 * and call onBaseResume. Dialog changes are posted to the UI thread, and baseHandler delivers the
 * delayed auto-dismiss.
 */
package com.v.service.lib.base.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.config.BaseDefaultConfigUtil;
import com.v.service.lib.base.process.ProcessServiceFactory;
import com.v.service.lib.base.utils.StringUtil;

public abstract class BaseActivity extends AppCompatActivity {
    private final static String TAG = "BaseActivity";

    /**
     * True from onResume until the next onPause, onStop or onDestroy.
     */
    public boolean isShowing = false;
    /**
     * These metrics are static and shared by every BaseActivity; initDisplay fills them only while
     * widthPixels is still 0, so the first activity created in the process sets them for all.
     */
    public static int widthPixels;
    public static int heightPixels;
    public static float density;
    public static float densityDpi;
    /**
     * Default dialog message; onCreate replaces it with the configured progressDialogTip on every
     * creation, so a value from setLoadTipText holds only if set after that read.
     */
    private static String loadTipText = "正在加载，请稍后...";
    /**
     * Message codes for baseHandler; a delayed DISMISS_PROGRESS message is what ends an
     * auto-dismissing dialog.
     */
    private static final int SHOW_PROGRESS_DIALOG = 10;
    private static final int DISMISS_PROGRESS = 11;
    private ProgressDialog progressDialog;// 显示进度条
    private String progressDialogShowMsg;
    /**
     * Read in onCreate after onCreateFindView, so a subclass can turn off the startup dialog by
     * calling setIsShowProgressDialog(false) from that hook.
     */
    private boolean isShowProgressDialog = true;
    /**
     * Guards the one-time background load; cleared on the first onResume so later resumes take the
     * onBaseResume path.
     */
    private boolean isBaseOnCreate = true;
    /**
     * When false, the first-resume task leaves the dialog showing, and it stays until
     * dismissProgress is called or the auto-dismiss fires.
     */
    private boolean isOnCreateDismiss = true;

    /**
     * Casts whatever the process service reports as its last activity; any failure, including an
     * activity of another type, is caught and yields null.
     */
    public static BaseActivity getLastActivity() {
        BaseActivity aty = null;
        try {
            aty = (BaseActivity) ProcessServiceFactory.getProcessService()
                    .getLastActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aty;
    }

    /**
     * Routes delayed messages back to the dialog methods; exceptions from them are printed rather
     * than thrown out of the message loop.
     */
    private BaseHandler<BaseActivity> baseHandler = new BaseHandler<BaseActivity>(
            this) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SHOW_PROGRESS_DIALOG:
                        showProgress();
                        break;
                    case DISMISS_PROGRESS:
                        dismissProgress();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A missing last activity counts the same as a finishing one, so this returns true whenever
     * there is no usable activity.
     */
    public static boolean isLastActivityFinish() {
        return getLastActivity() == null || getLastActivity().isFinishing();
    }

    public static boolean isLastActivityNotFinish() {
        return !isLastActivityFinish();
    }

    /**
     * On the UI thread it first drops pending show and dismiss messages so no queued timer acts
     * after this call, then dismisses and nulls the dialog so the next showProgress builds a fresh
     * one with the current message and cancel flag. Does nothing once the activity is finishing.
     */
    public void dismissProgress() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (baseHandler != null) {
                        baseHandler.removeMessages(SHOW_PROGRESS_DIALOG);
                        baseHandler.removeMessages(DISMISS_PROGRESS);
                    }
                    if (progressDialog != null) {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog = null;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before a content view is set, so this stays ahead of
        // the subclass hooks below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        ProcessServiceFactory.getProcessService().addActivity(this);
        initDisplay();
        loadTipText = BaseDefaultConfigUtil.getInstance().getValue(BaseDefaultConfig.progressDialogTip);
        onCreateFindView(savedInstanceState);
        // The no-argument showProgress uses the tip text just loaded and auto-dismisses after 30
        // seconds unless something closes it first.
        if (isShowProgressDialog) {
            showProgress();
        }
        onCreateAddListener(savedInstanceState);
        onCreateInitData(savedInstanceState);
    }

    private void initDisplay() {
        // 0 means not yet measured; once the first activity stores its screen size and density,
        // later activities skip this block.
        if (widthPixels == 0) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            widthPixels = metric.widthPixels;
            heightPixels = metric.heightPixels;
            density = metric.density;
            densityDpi = metric.densityDpi;
            Log.i(TAG, "initDisplay: w-"+widthPixels+"  ,h-"+heightPixels+"  ,density-"+density+"  ,dip-"+densityDpi);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message so no delayed dismiss runs against this destroyed activity.
        if (baseHandler != null) {
            baseHandler.removeCallbacksAndMessages(null);
        }
        // The dialog is closed before super.onDestroy so it is not left attached to the departing
        // window.
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
        super.onDestroy();
        isShowing = false;
        try {
            // Unregistering is wrapped so a failing process service cannot interrupt destruction.
            ProcessServiceFactory.getProcessService().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public void setOnCreateDismiss(boolean isOnCreateDismiss) {
        this.isOnCreateDismiss = isOnCreateDismiss;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance that receives a new intent is passed to addActivity again.
        ProcessServiceFactory.getProcessService().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        // First resume only: onCreateTaskLoadData runs off the UI thread, then onCreateTaskAddView
        // is posted back to it; isFinishing is checked on both sides so a closed activity skips
        // the remaining work.
        if (isBaseOnCreate) {
            isBaseOnCreate = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onCreateTaskLoadData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                onCreateTaskAddView();
                                if (isOnCreateDismiss) {
                                    dismissProgress();
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Later resumes close any dialog left from before and hand control to onBaseResume.
            dismissProgress();
            onBaseResume();
        }
    }

    /**
     * Empty hook for subclasses, called on every resume except the first.
     */
    protected void onBaseResume() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    public void setStatusBarColor(final int color) {
        // Posted to the UI thread; below API 21 nothing changes, and the draw-system-bar flag is
        // needed for the window to paint the color.
        try {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //5.0以上才支持设置状态栏颜色
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            //由窗口绘制系统栏背景
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            //设置状态栏颜色
                            window.setStatusBarColor(color);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏颜色及状态栏字体颜色(是否需要反色)
     * 注意：View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 从 API 23才开始有，所以这是限制了6.0以下的手机
     * @param color      状态栏颜色
     * @param isReserver 是否需要反色（如果是深色的，就不需要反色）
     */
    public void setStatusBarColorAndTextAuto(final int color, final boolean isReserver) {
        // The color change is posted first, so it is applied before the text-color flags below.
        setStatusBarColor(color);
        try {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // true sets the light status bar flag, which gives dark icons for a
                            // light color; false resets the flags to SYSTEM_UI_FLAG_VISIBLE, also
                            // clearing layout-fullscreen. Below API 23 only the color is applied.
                            if (isReserver) {
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            } else {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示进度条
     *
     * @param autoDismiss
     */
    public void showProgress(boolean autoDismiss) {
        // Defaults to a 30-second auto-dismiss.
        showProgress(autoDismiss, 30);
    }

    public void showToastTip(final String tipContent) {
        try {
            // Text that StringUtil.isNull rejects, or a finishing activity, shows nothing.
            if (!StringUtil.isNull(tipContent) && !isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, tipContent, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度条
     *
     * @param autoDismiss
     * @param autoDismissSecond 自动关闭时间
     */
    public void showProgress(boolean autoDismiss, int autoDismissSecond) {
        // Defaults to a cancelable dialog.
        showProgress(autoDismiss, autoDismissSecond, true);
    }

    /**
     * 显示进度条
     *
     * @param autoDismiss
     * @param autoDismissSecond 自动关闭时间
     * @param isCanCancel       是否可以取消
     */
    public void showProgress(final boolean autoDismiss, final int autoDismissSecond, final boolean isCanCancel) {
        if (!isFinishing()) {
            // Removing a pending dismiss first means each call restarts the auto-dismiss timer
            // instead of letting an earlier one close this dialog early.
            if (baseHandler != null) {
                baseHandler.removeMessages(DISMISS_PROGRESS);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isFinishing()) {
                            // Message and cancel flag are applied only when the dialog is built;
                            // an existing dialog keeps its earlier settings until dismissProgress
                            // clears it.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(
                                        BaseActivity.this);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);

                                progressDialog.setMessage(progressDialogShowMsg);
                                progressDialog.setCancelable(isCanCancel);
                                progressDialog.setCanceledOnTouchOutside(false);
                            }
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (autoDismiss) {
                try {
                    // Non-positive times fall back to 30 seconds; e.g. 5 sends DISMISS_PROGRESS
                    // after 5000 ms, while 0 or -1 give 30000 ms.
                    int second = autoDismissSecond <= 0 ? 30 : autoDismissSecond;
                    baseHandler.sendEmptyMessageDelayed(DISMISS_PROGRESS,
                            second * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Uses the shared tip text, which onCreate loads from config.
        this.progressDialogShowMsg = loadTipText;
        showProgress(true);
    }

    /**
     * 显示进度条
     *
     * @param showMsg
     */
    public void showProgress(String showMsg) {
        // The message goes into a field read only when the dialog is created, so it appears only
        // if no dialog is present at the time.
        this.progressDialogShowMsg = showMsg;
        showProgress(true);
    }

    /**
     * 显示进度条
     *
     * @param showMsg
     * @param autoDismiss 是否自动
     */
    public void showProgress(String showMsg, boolean autoDismiss) {
        this.progressDialogShowMsg = showMsg;
        showProgress(autoDismiss);
    }

    /**
     * 显示进度条
     *
     * @param showMsg
     * @param autoDismiss
     * @param autoDismissSecond
     */
    public void showProgress(String showMsg, boolean autoDismiss,
                             int autoDismissSecond) {
        this.progressDialogShowMsg = showMsg;
        showProgress(autoDismiss, autoDismissSecond);
    }

    /**
     * 显示进度条
     *
     * @param showMsg
     * @param autoDismiss
     * @param autoDismissSecond
     * @param isCanCancel
     */
    public void showProgress(String showMsg, boolean autoDismiss,
                             int autoDismissSecond, boolean isCanCancel) {
        this.progressDialogShowMsg = showMsg;
        showProgress(autoDismiss, autoDismissSecond, isCanCancel);
    }

    /**
     * Changes the tip for all activities, but onCreate overwrites it from config whenever an
     * activity is created.
     */
    public static void setLoadTipText(String text) {
        loadTipText = text;
    }

    /**
     * 创建view并加入容器
     */
    protected abstract void onCreateTaskAddView();

    /**
     * 执行耗时内容
     */
    protected abstract void onCreateTaskLoadData();

    /**
     * Called first among the hooks in onCreate, before the startup dialog check, so
     * setIsShowProgressDialog still takes effect from here.
     */
    protected abstract void onCreateFindView(Bundle savedInstanceState);

    protected abstract void onCreateAddListener(Bundle savedInstanceState);

    /**
     * Called last in onCreate, still on the UI thread and before onCreateTaskLoadData starts on
     * its background thread.
     */
    protected abstract void onCreateInitData(Bundle savedInstanceState);

}
