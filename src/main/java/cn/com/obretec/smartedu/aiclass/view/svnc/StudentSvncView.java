/*
 * Screen-sync panel that hosts a StudentRemoteView together with a title, a loading animation, a
 * scale toggle button and two dialogs. startRemoteView adds the remote view on first use, hooks up
 * its listener, connects and marks the panel active. finish clears active, shows a progress dialog
 * and asks the remote view to disconnect. The remote view's callbacks drive the UI: setMuted(true)
 * hides loading and the timeout dialog, reset shows the timeout dialog, setEnabled(false) starts
 * finish, and setEnabled(true) dismisses the dialogs and calls the finish listener.
 */
package cn.com.obretec.smartedu.aiclass.view.svnc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.remotedesk.listener.RemoteDeskListener;

import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.log.Logger;

public class StudentSvncView extends RelativeLayout {

    private View rootView;

    // 画面同步控件
    private StudentRemoteView remoteView;
    // 缩放按钮
    private RelativeLayout scaleButton;
    // 标题
    private TextView titleText;
    // 缩放操作按钮的文字说明
    private TextView mScaleText;
    // 加载提示动画
    private CircleProgressBar progressBar;
    private View loadingView;
    /**
     * True from startRemoteView until finish. finish returns early while it is false, so repeated
     * finish calls show one progress dialog and disconnect once.
     */
    private boolean active = false;

    private ProgressDialog progressDialog;
    // 超时连接退出提示框
    private AlertDialog overTimeDialog;

    /**
     * Set only by the two-argument constructor. While it is null, reset, setLoadingVisible and
     * hideOverTimeDialog skip their UI updates.
     */
    private Activity activity;

    private Context context;

    /**
     * Callbacks from StudentRemoteView, invoked from its connection thread or from disconnect's
     * background thread rather than the UI thread.
     */
    private RemoteDeskListener remoteListener = new RemoteDeskListener() {
        @Override
        public void setEnabled(boolean isThreadFinish) {
            Logger.i("StudentSvncView", "remoteListener--->connectClose....isThreadFinish:" + isThreadFinish, true);
            try {
                // true arrives when StudentRemoteView.disconnect has completed. false arrives when
                // the client returns -10000, and it starts finish.
                if (isThreadFinish) { // 远程桌面连接线程已结束
                    dismissDialogs();
                    // 通知外部画面同步已结束
                    if (finishListener != null) {
                        finishListener.onSvncFinished();
                    }
                } else { // 断开远程桌面连接
                    finish();
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }

        @Override
        public void reset() {
            Logger.i("StudentSvncView", "remoteListener--->connectOverTime....", true);
            try {
                // Called after 10 s without a connection. The dialog is shown on the UI thread,
                // and not at all when there is no activity or it is finishing.
                if ((activity != null) && (!activity.isFinishing())) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showOverTimeDialog();
                        }

                    });
                }
            } catch (Exception ef) {
            }
        }

        @Override
        public void setMuted(boolean isConnectStatus) {
            Logger.i("StudentSvncView", "remoteListener--->connectStatusChange:" + isConnectStatus, true);
            try {
                // setMuted(true) comes once the first frames have been drawn: loading is hidden
                // and any timeout dialog is dismissed. A false value would show loading again.
                setLoadingVisible(!isConnectStatus);// 加载中...
                if (isConnectStatus) {// 取消加载框，隐藏超时退出提示框
                    hideOverTimeDialog();
                }
            } catch (Exception ef) {
            }
        }
    };
    private SvncFinishListener finishListener;

    public StudentSvncView(Context context, Activity activity) {
        this(context);
        this.activity = activity;
    }

    public StudentSvncView(Context context) {
        super(context);
        initView(context);
    }

    public StudentSvncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StudentSvncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.student_screen_sync_view, this);
        loadingView = rootView.findViewById(R.id.loadinganimation);
        titleText = (TextView) rootView.findViewById(R.id.name);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.progressBar);
        // 创建缩放的按钮
        scaleButton = (RelativeLayout) rootView.findViewById(R.id.btn_view_scale);
        mScaleText = (TextView) rootView.findViewById(R.id.scaletext);
        // The label and icon show the mode the next click switches to: after a switch to fitXY the
        // button offers full screen, and the reverse after a switch back.
        scaleButton.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                if (remoteView != null) {
                    StudentRemoteBaseView.ScaleType scaleType = remoteView.toggleScaleType();
                    if (scaleType == StudentRemoteBaseView.ScaleType.fitXY) {
                        v.setBackgroundResource(R.drawable.student_full_screen_icon);
                        mScaleText.setText(R.string.notes_fullscreen);
                    } else {
                        v.setBackgroundResource(R.drawable.student_scalescreen);
                        mScaleText.setText(R.string.textview_vbtn_scale);
                    }
                }
            }
        });
    }

    /**
     * Dismisses and drops whichever dialogs are showing, so the next finish or timeout creates
     * fresh ones. Errors are swallowed separately, so one failing dismiss doesn't stop the other.
     */
    private void dismissDialogs() {
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ef) {
        }
        try {
            if ((overTimeDialog != null) && overTimeDialog.isShowing()) {
                overTimeDialog.dismiss();
                overTimeDialog = null;
            }
        } catch (Exception ef) {
        }
    }

    /**
     * 展示连接超时退出提示框
     */
    private void showOverTimeDialog() {
        try {
            // Built once and reused. Back and outside touches can't cancel it: Cancel ends the
            // session through finish, and Retry restarts the remote view's idle timer so the next
            // prompt is at least 10 s away.
            if (overTimeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tip_title);
                builder.setMessage(R.string.timeout_overPrompt);
                builder.setNegativeButton(R.string.manual_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (remoteView != null) {
                            remoteView.resetIdleTimer();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                overTimeDialog = builder.create();
            }
            // An AlertDialog's buttons exist only after it has been shown, so the colors are
            // applied after show().
            if (!overTimeDialog.isShowing()) {
                overTimeDialog.show();

                // 按钮文字颜色
                Button mPositiveButton = overTimeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mPositiveButton.setTextColor(getResources().getColor(R.color.light_blue));

                Button mNegativeButton = overTimeDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                mNegativeButton.setTextColor(getResources().getColor(R.color.gray_ff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏连接超时退出对话框
     */
    private void hideOverTimeDialog() {
        // Posted to the UI thread because its caller, setMuted, runs on a background thread. The
        // dialog reference is kept so it can be reused.
        if ((activity != null) && (!activity.isFinishing())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (overTimeDialog != null) {
                            if (overTimeDialog.isShowing()) {
                                overTimeDialog.dismiss();
                            }
                            Logger.i("StudentSvncView", "hideOverTimeExitDialog finish--->", true);
                        }
                    } catch (Exception ef) {
                    }
                }
            });
        }
    }

    /**
     * 显示或隐藏“加载中...”
     */
    private void setLoadingVisible(final boolean pIsShowLoading) {
        // Posted to the UI thread in the same way; only the loading container's visibility
        // changes, not the animation inside it.
        if ((activity != null) && (!activity.isFinishing())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loadingView != null) {
                            if (pIsShowLoading) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                            Logger.i("StudentSvncView", "showOrHideLoadingView finish--->isShowLoading:" + pIsShowLoading, true);
                        }
                    } catch (Exception ef) {
                    }
                }
            });
        }
    }

    /**
     * 关闭
     */
    public void finish() {
        // Synchronized on this view, so a listener-triggered finish and a user-triggered one can't
        // both pass the active check.
        synchronized (StudentSvncView.this) {
            if (!active) {
                Logger.i("StudentSvncActivity", "screen-->had finish...return", true);
                return;
            }
            active = false;
            try {
                // The progress dialog covers the wait for the disconnect, and setEnabled(true)
                // later dismisses it through dismissDialogs. A failure to show it does not block
                // the disconnect.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.click_rightknow));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
            }
            try {
                Logger.i("StudentSvncActivity", "screen-->begin finish...", true);
                // disconnect returns at once and reports completion through
                // remoteListener.setEnabled(true).
                remoteView.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Reuses the remote view on later calls, and connect itself stops any earlier connection
     * first. active is set last, so a finish call made before this point returns without effect.
     */
    public void startRemoteView(String addr, int port, String token) {
        Logger.i("StudentSvncView", "screen->onCreateInitData() begin", false);
        // 添加画面同步的view
        if (remoteView == null) {
            RelativeLayout mContainer = (RelativeLayout) rootView.findViewById(R.id.container);
            remoteView = new StudentRemoteView(context);
            remoteView.setRemoteListener(remoteListener);
            mContainer.addView(remoteView);
            // Keeps the scale button above the newly added remote view.
            scaleButton.bringToFront();
        }
        loadingView.setVisibility(VISIBLE);
        // The title is the screen_sync string followed by addr:port.
        titleText.setText(context.getString(R.string.screen_sync) + addr + ":" + port);
        // 开始连接remoteDesk
        remoteView.connect(addr, port, token);
        progressBar.setProgress(30);
        // Restarts the loading animation from its first frame.
        progressBar.playAnimation();
        Logger.i("StudentSvncView", "screen->onCreateInitData() end", false);
        active = true;
    }

    /**
     * Called when the remote connection has ended, after setEnabled(true).
     */
    public interface SvncFinishListener {
        public void onSvncFinished();
    }

    public void setSvncFinishListener(SvncFinishListener finishListener) {
        this.finishListener = finishListener;
    }

}
