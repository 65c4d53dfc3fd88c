/*
 * Hosts a web page and gives it a JavaScript bridge, registered as "creativeJSCallbackForOther",
 * through which the page drives native features. These include downloads and opening files, photo,
 * file and voice picking for HTML inputs, screen capture and projection, a remote screen-broadcast
 * view, Agora co-hosting, live players, navigation locking and orientation. Native results reach
 * the page only through callJavascript, which builds call strings and evaluates them on the UI
 * thread. Work that needs another activity or a system dialog uses startActivityForResult with
 * numeric request codes, which onActivityResult dispatches. HTML file inputs finish by handing
 * URIs to the inherited filePathCallback, or by resetting it with null. Two countdown timers and
 * one handler, carrying the broadcast heartbeat and the download refresh, share state with the
 * bridge and are cancelled in onDestroy.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.app2.JsInteractiveManager;
import cn.com.obretec.smartedu.aiclass.app2.ThirdPartyMdmManager;
import cn.com.obretec.smartedu.aiclass.app2.VoiceRecorderManager;
import cn.com.obretec.smartedu.aiclass.app2.WsManager;
import cn.com.obretec.smartedu.aiclass.download.DownloadManager;
import cn.com.obretec.smartedu.aiclass.download.DownloadStartListener;
import cn.com.obretec.smartedu.aiclass.livecall.AgoraLiveManager;
import cn.com.obretec.smartedu.aiclass.livecall.AgoraParams;
import cn.com.obretec.smartedu.aiclass.livecall.LiveCloseListener;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;
import cn.com.obretec.smartedu.aiclass.callback.AiclassMarker;
import cn.com.obretec.smartedu.aiclass.callback.ControlCallback;
import cn.com.obretec.smartedu.aiclass.callback.CourseCallback;
import cn.com.obretec.smartedu.aiclass.callback.InfoCallback;
import cn.com.obretec.smartedu.aiclass.callback.LifecycleCallback;
import cn.com.obretec.smartedu.aiclass.callback.RecordCallback;
import cn.com.obretec.smartedu.aiclass.callback.RequestCallback;
import cn.com.obretec.smartedu.aiclass.callback.StatusCallback;
import cn.com.obretec.smartedu.aiclass.callback.StringCallback;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.entity.RoomWsMsg;
import cn.com.obretec.smartedu.aiclass.entity.ScreenShotCutInfo;
import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectionState;
import cn.com.obretec.smartedu.aiclass.manager.project.util.ProjectionUtil;
import cn.com.obretec.smartedu.aiclass.util.DeviceInfoUtil;
import cn.com.obretec.smartedu.aiclass.util.FileChooserUtil;
import cn.com.obretec.smartedu.aiclass.util.MatisseHelper;
import cn.com.obretec.smartedu.aiclass.util.PrintUtil;
import cn.com.obretec.smartedu.aiclass.util.ScreenShotUtil;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.util.TopActivityUtils;
import cn.com.obretec.smartedu.aiclass.view.FloatMenuWindow;
import cn.com.obretec.smartedu.aiclass.view.LiveConnectView;
import cn.com.obretec.smartedu.aiclass.view.RecordTimerWindow;
import cn.com.obretec.smartedu.aiclass.view.scan.ScanActivity;
import cn.com.obretec.smartedu.aiclass.view.svnc.StudentSvncView;
import cn.com.obretec.smartedu.aiclass.view.yunxing.YXLiveManager;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseActivity;
import com.v.service.lib.base.ui.BaseHandler;
import com.v.service.lib.base.utils.FileOperateUtil;
import com.v.service.lib.base.utils.NetworkUtil;
import com.v.service.lib.base.utils.StringUtil;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

/**
 * Relies on BaseWebViewActivity for webView, filePathCallback, the layout fields (navLayout,
 * bottomLayout, liveConnectView, downloadControlView, titleLayout and the left tool views),
 * isShowing, lastReloadTime and the verify*Permissions helpers. Everything below reads or writes
 * those inherited members rather than owning its own views.
 */
public class InteractiveWebViewActivity extends BaseWebViewActivity {
    protected static final String logTag = InteractiveWebViewActivity.class.getSimpleName();
    /**
     * Fixed WAV path in the external storage root used by takeVoice. Request code 0 in
     * onActivityResult reads the result back from this same path, so each takeVoice recording
     * replaces the previous one.
     */
    private static final String recordFilePath = Environment.getExternalStorageDirectory().getPath() + "/recorded_audio.wav";
    /**
     * Static, so the manager and a granted projection are shared by every instance of this
     * activity. Once mediaProjection is non-null, startScreenShot, takeScreenShotFromToolbar and
     * startScreenProjection all skip the system consent dialog.
     */
    public static MediaProjectionManager mediaProjectionManager = null;
    public static MediaProjection mediaProjection = null;
    /**
     * Permission flags are only ever set to true, in onPermissionAllowed, and nothing in this
     * class sets them back to false. checkPermissions and the toolbar handlers read them right
     * after calling the matching verify method.
     */
    public boolean storagePermitted = false;
    private boolean cameraPermitted = false;
    private boolean micPermitted = false;
    /**
     * Projection target written by startScreenProject or setRemoteProjectIp. startScreenProjection
     * treats an empty IP, a port of -1 or an empty user id as invalid; an unset int port is 0, not
     * -1. The IP and port are also passed to every openCameraForInput call.
     */
    private String remoteProjectIp;
    private int remoteProjectPort;
    private String projectUserId;
    private int projectPosition;

    /**
     * Crop rectangle kept while the screen-capture consent dialog (request 127) is open.
     * onActivityResult uses it once the projection has been obtained.
     */
    private ScreenShotCutInfo pendingScreenShotInfo = null;
    /**
     * Camera quality mode passed to every camera launch. It starts as "0" and is replaced by
     * setTakeVideoHdMode.
     */
    private String takeVideoHdMode = "0";
    /**
     * Accept types and the time they were set by setHDInputAcceptTypesWithCount. openFileChooser2
     * only honours them if the file input opens within 3000 ms of that time, so a stale setting
     * cannot affect a later input.
     */
    private String acceptTypes;
    private Long acceptTypesTime = 0l;
    /**
     * Max count for the next HTML input. 0 means not set; openFileChooser2 uses it only when it
     * lies in 1..10 and otherwise falls back to 10.
     */
    private int maxSelectCount;
    private LockCountDownTimer lockTimer;

    /**
     * 心跳丢失次数
     */
    private int heartMissCount = 0;

    private TeachingCountDownTimer teachingTimer;

    /**
     * Absolute path of the last file delivered to an HTML input, or of the single photo from
     * camera request 15. changeCacheFilePath moves this file, so it is null until one of those
     * paths has run.
     */
    private String cachePath = null;

    /**
     * 主页面地址
     */
    protected String mainUrl;

    protected boolean localWsPrepared;
    /**
     * floatView is the floating toolbar shown by showFloatView. voiceRecorderView is the timer
     * window opened by toolbar recording.
     */
    private FloatMenuWindow floatView;
    private RecordTimerWindow voiceRecorderView;
    /**
     * Set when the system picker (request 133) returns, whether or not a file was chosen. While it
     * is true, the 1-second fallback in processHDInputSelect does not open the inner picker.
     */
    private boolean systemPickerCancelled = false;
    /**
     * True while the page reports class in progress through setTeachingStatus("1"); the floating
     * camera button is refused while it is set.
     */
    private boolean teachingStatus = false;

    /**
     * Called when a download starts, possibly off the UI thread, so it posts to the UI thread. It
     * shows the download panel and starts message 2 on heartHandler, which refreshes the panel
     * every second while the activity is not finishing.
     */
    protected DownloadStartListener svncStartCallback = new DownloadStartListener() {
        @Override
        public void start() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        downloadControlView.setVisibility(View.VISIBLE);
                        downloadControlView.updateArrow(false);
                        heartHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
            });
        }
    };

    /**
     * Lock timer started by disableSysNavgTools. When it runs out it calls unlockPad, so the
     * navigation lock ends on its own even if the page never calls enableSysNavgTools. Ticks only
     * log.
     */
    class LockCountDownTimer extends CountDownTimer {

        public LockCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Logger.i(logTag, "LockCountDownTimer init--->" + millisInFuture, true);
        }

        @Override
        public void onFinish() {
            Logger.i(logTag, "LockCountDownTimer onFinish--->", true);
            unlockPad();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.i(logTag, "LockCountDownTimer onTick--->" + millisUntilFinished, false);
        }
    }

    /**
     * 20-second timer armed when a course start arrives over the websocket. Its finish reloads the
     * page and arms a new timer, so the page reloads every 20 s until stopTeachingDownTimer or
     * changeLocalWsStatus cancels it.
     */
    class TeachingCountDownTimer extends CountDownTimer {
        public TeachingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Logger.i(logTag, "TeachingCountDownTimer init--->" + millisInFuture, true);
        }

        @Override
        public void onFinish() {
            Logger.i(logTag, "TeachingCountDownTimer onFinish--->", true);
            reloadAfterTeachingTimeout();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.i(logTag, "TeachingCountDownTimer onTick--->" + millisUntilFinished, false);
        }
    }

    private final AiclassMarker jsBridge = new AiclassMarker() {

        /**
         * 上一次结束屏幕广播的时间
         */
        private long lastRemoteEndTime = 0;

        /**
         * js打印日志
         *
         * @param logContent
         */
        @JavascriptInterface
        public void addLog(final String logContent) {
            Logger.i(logTag, "js call addLog....logContent = " + logContent, true);
        }

        /**
         * 开始录音
         */
        @JavascriptInterface
        public void audioStartRecord(String lessonId, String eventCode, String eventType, String uid, String content) {
            Logger.i(logTag, "js call audioStartRecord....", true);
            // Features this build does not support (this one and the other handlers that show
            // current_app_version_no_support) only show a short toast and send nothing back to the
            // page.
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        /**
         * 停止录音
         *
         * @param lessonId
         */
        @JavascriptInterface
        public void audioStopRecord(String lessonId) {
            Logger.i(logTag, "js call audioStopRecord....", true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        /**
         * 取消文件下载
         *
         * @param url
         * @param fileName
         */
        @JavascriptInterface
        public void cancelDownloadFile(String url, String fileName) {
            Logger.i(logTag, "js call cancelDownloadFile--->url:" + url, true);
            // Cancels the download task by URL alone; the file name takes no part in finding the
            // task.
            DownloadManager.getInstance().cancelTask(url);
        }

        /**
         * 将缓存文件转存到指定目录
         *
         * @param destDirPath
         * @param fileName
         */
        @JavascriptInterface
        public void changeCacheFilePath(String destDirPath, String fileName) {
            Logger.i(logTag, "js call changeCacheFilePath-->destDirPath:" + destDirPath + " ,fileName:" + fileName + " ,cachePath:" + cachePath, true);
            // Moves the file at cachePath into destDirPath and reports 1 for success or 0 for
            // failure through saveLocalFileResult, the same callback saveWriteBoardPicture uses.
            int ret = JsInteractiveManager.getInstance().changeFilePath(cachePath, destDirPath, fileName, true) ? 1 : 0;
            callJavascript("javascript:saveLocalFileResult('" + ret + "')");
        }

        /**
         * 设置屏幕方向
         *
         * @param pageName
         * @param orientation
         */
        @JavascriptInterface
        public void changeOrientation(String pageName, String orientation) {
            Logger.i(logTag, "js call changeOrientation...." + orientation, true);
            // "0" gives portrait, "1" landscape and "2" sensor-driven rotation. Any other value,
            // null included, falls back to portrait; the constant-first equals calls cannot throw
            // on null.
            if ("0".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ("1".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("2".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        /**
         * 检测文件是否已下载
         *
         * @param fileUrl
         * @param fileName
         */
        @JavascriptInterface
        public void checkFileExist(String fileUrl, String fileName) {
            Logger.i(logTag, "js call checkFileExist...fileUrl:" + fileUrl + " ,fileName:" + fileName, true);
            // The download lookup returns a non-empty string when a downloaded copy of fileUrl
            // exists, and the page gets '1'; otherwise it gets '0'. Only the URL is used for the
            // lookup.
            if (!TextUtils.isEmpty(JsInteractiveManager.getInstance().checkDownloadFileExistSupportTs(fileUrl))) {
                callJavascript("javascript:checkFileExistBack('1')");
            } else {
                callJavascript("javascript:checkFileExistBack('0')");
            }
        }

        /**
         * js调用二维/一维码扫描接口
         *
         * @param scanType
         */
        @JavascriptInterface
        public void qRCodeScan(final String scanType) {
            Logger.i(logTag, "js call qRCodeScan....", true);
            // Needs camera permission only. With finishOnDenyPermission false, a denial returns
            // silently with no toast and no reply; the scan result comes back under request code
            // 5000.
            if (!checkPermissions(false, true, false, false)) {
                return;
            }
            try {
                Intent intent = new Intent(activity, ScanActivity.class);
                startActivityForResult(intent, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 开启屏幕投影
         *
         * @param ip
         * @param port
         * @param userId
         * @param position
         */
        @JavascriptInterface
        public void startScreenProject(String ip, int port, String userId, int position) {
            Logger.i(logTag, "js call startScreenProject--->ip:" + ip + " ,port:" + port + " ,userId:" + userId + " ,position:" + position, true);
            // The target is stored in fields before starting, because when consent is still needed
            // the second startScreenProjection call, made from onActivityResult case 129, reads it
            // from there.
            remoteProjectIp = ip;
            remoteProjectPort = port;
            projectUserId = userId;
            projectPosition = position;
            startScreenProjection();
        }

        /**
         * 关闭屏幕投影
         */
        @JavascriptInterface
        public void endScreenProject() {
            Logger.i(logTag, "js call endScreenProject...", true);
            // Stops projection through the same helper onDestroy uses.
            ProjectionUtil.stopProjection(InteractiveWebViewActivity.this);
        }

        /**
         * 获取app版本信息
         */
        @JavascriptInterface
        public void getAppVersionInfo() {
            Logger.i(logTag, "js call getAppVersionInfo....", true);
            String appInfo = AiclassManager.getInstance().getAppVersionInfo();
            // The version string goes into the call unescaped, between single quotes.
            callJavascript("javascript:appVersionInfoResult('" + appInfo + "')");
        }

        /**
         * 获取当前app集成Flavor类型
         */
        @JavascriptInterface
        public void getCurrentFlavor() {
            Logger.i(logTag, "js call getCurrentFlavor....", true);
            // Always reports the literal flavor "aiclass".
            callJavascript("javascript:retCurrentFlavor('" + "aiclass" + "')");
        }

        /**
         * 云信直播拉流控制
         *
         * @param liveInfo
         * @param type
         */
        @JavascriptInterface
        public void openLiveWithYunxin(String liveInfo, String type) {
            Logger.i(logTag, "js call openLiveWithYunxin--->liveInfo:" + liveInfo, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The live player methods below are posted to the UI thread because
                    // YXLiveManager creates or changes views. openLive places its view relative to
                    // titleLayout, and the other three address a player by liveId.
                    YXLiveManager.getInstance().openLive(InteractiveWebViewActivity.this, titleLayout, liveInfo, type);
                }
            });
        }

        /**
         * 隐藏直播播放视图
         *
         * @param liveId
         */
        @JavascriptInterface
        public void hideLivePlayerWithYunxin(String liveId) {
            Logger.i(logTag, "js call hideLivePlayerWithYunxin....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YXLiveManager.getInstance().hideLive(liveId);
                }
            });
        }

        /**
         * 显示直播播放视图
         *
         * @param liveId
         */
        @JavascriptInterface
        public void showLivePlayerWithYunxin(String liveId) {
            Logger.i(logTag, "js call showLivePlayerWithYunxin....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YXLiveManager.getInstance().showLive(liveId);
                }
            });
        }

        /**
         * 关闭直播
         *
         * @param liveId
         */
        @JavascriptInterface
        public void closeLiveWithYunxin(String liveId) {
            Logger.i(logTag, "js call closeLiveWithYunxin....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YXLiveManager.getInstance().release(liveId);
                }
            });
        }

        /**
         * 获取云信直播拉流所需时间
         *
         * @param liveInfo
         */
        @JavascriptInterface
        public void getPullyncTime(final String liveInfo) {
            Logger.i(logTag, "js call getPullyncTime....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long pullyncTime = YXLiveManager.getInstance().getPullTime(liveInfo);
                    // The pull time is read on the UI thread and sent to xblReceivePullyncTime.
                    // The call has no "javascript:" prefix, which callJavascript evaluates the
                    // same way.
                    callJavascript("xblReceivePullyncTime('" + pullyncTime + "')");
                }
            });
        }

        /**
         * 打开用户信息页
         */
        @JavascriptInterface
        public void goPadUserInfoPage() {
            Logger.i(logTag, "js call goPadUserInfoPage....");
            // Same as goPadUserInfoPageWithToken with no token and no head URL. The opened page
            // returns under request 243, whose result updates the avatar through updateUserHead.
            goPadUserInfoPageWithToken(null, null);
        }

        /**
         * 携带token打开用户信息页
         *
         * @param token
         * @param headUrl
         */
        @JavascriptInterface
        public void goPadUserInfoPageWithToken(String token, String headUrl) {
            Logger.i(logTag, "js call goPadUserInfoPageWithToken--->token：***, headUrl:" + headUrl, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsInteractiveManager.getInstance().openPersonalInfo(InteractiveWebViewActivity.this, token, headUrl, 243);
                }
            });
        }

        /**
         * 录音控制(1开始 2暂停 3继续 4停止 5取消)
         *
         * @param action
         */
        @JavascriptInterface
        public void hdVoiceRecorder(String action) {
            Logger.i(logTag, "js call hdVoiceRecorder--->" + action, true);
            // Actions: "1" starts a recording through startVoiceRecord(false), so a failure does
            // not reset any pending file input. "2" pauses, "3" resumes, "4" stops and "5" cancels
            // on the shared VoiceRecorderManager. Other values are ignored.
            if (action.equals("1")) {
                startVoiceRecord(false);
            } else if (action.equals("2")) {
                VoiceRecorderManager.getInstance().pauseRecording();
            } else if (action.equals("3")) {
                VoiceRecorderManager.getInstance().resumeRecording();
            } else if (action.equals("4")) {
                VoiceRecorderManager.getInstance().stopRecording();
            } else if (action.equals("5")) {
                VoiceRecorderManager.getInstance().cancelRecording();
            }
        }

        /**
         * 全屏录制
         */
        @JavascriptInterface
        public void screenShot(String x, String y, String width, String height) {
            Logger.i(logTag, "js call screenShot--->x:" + x + " ,y:" + y + " ,width:" + width + " ,height:" + height, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The rectangle arrives as strings and is parsed in buildScreenShotInfo.
                    // Capture runs on the UI thread because it may need to start the consent
                    // activity.
                    startScreenShot(x, y, width, height);
                }
            });
        }

        /**
         * 调用系统文件管理器
         *
         * @param accept
         */
        @JavascriptInterface
        public void openFileChooser(String accept) {
            Logger.i(logTag, "js call openFileChooser....", true);
            // Same as openFileChooserWithFileTypes with no multi-select flag.
            openFileChooserWithFileTypes(accept, null);
        }

        /**
         * 签批内容保存本地
         *
         * @param userInfo
         */
        @JavascriptInterface
        public void openSignatureView(String userInfo) {
            Logger.i(logTag, "js call openSignatureView...pid:" + userInfo, true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        /**
         * 清除相机回调
         */
        @JavascriptInterface
        public void clearInputUploadFiles() {
            Logger.i(logTag, "js call clearInputUploadFiles....", true);
            // Lets the page release a pending HTML file input, which receives null as if its
            // chooser had been cancelled.
            resetInputUploadFiles();
        }

        /**
         * 调用系统文件管理器
         *
         * @param accept
         * @param multiFlag
         */
        @JavascriptInterface
        public void openFileChooserWithFileTypes(String accept, String multiFlag) {
            Logger.i(logTag, "js call openFileChooserWithFileTypes....fileTypes:" + accept, true);
            // Storage permission only, with no toast on denial. The chosen files come back under
            // request 10401, where FilePickerManager supplies the paths.
            if (!checkPermissions(true, false, false, false)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsInteractiveManager.getInstance().selectFilesWithSuffix(InteractiveWebViewActivity.this, accept, 10401);
                }
            });
        }

        /**
         * 文件下载，下载完成后打开文件
         *
         * @param fileUrl
         * @param fileName
         */
        @JavascriptInterface
        public void openFileWithBack(String fileUrl, String fileName, String downFlag) {
            Logger.i(logTag, "js call openFileWithBack....url:" + fileUrl + " ,fileName:" + fileName, true);
            // Without storage permission the page gets status '3' from xblDownloadCallable with an
            // empty second argument. Otherwise downFlag goes as the third argument of
            // processDownloadFile with tag "0". The callback first relays any JS string from the
            // download layer, then opens the local file on success and reports '1' or '0' through
            // openFileBack. It differs from openFile only in the last openLocalFile flag, true
            // here.
            if (!checkPermissions(true, false, false, true)) {
                callJavascript("xblDownloadCallable('3','','" + fileUrl + "','" + downFlag + "')");
                return;
            }
            JsInteractiveManager.getInstance().processDownloadFile(fileUrl, fileName, downFlag, "0", new InfoCallback() {
                @Override
                public void onInfo(String result, String retStr, String jsString) {
                    if (!StringUtils.isEmpty(jsString)) {
                        callJavascript(jsString);
                    }
                    if ("success".equals(result) && !StringUtils.isEmpty(retStr)) {
                        boolean openRet = AiclassManager.getInstance().openLocalFile(InteractiveWebViewActivity.this, retStr, false, true);
                        if (openRet) {
                            callJavascript("javascript:openFileBack('1')");
                        } else {
                            callJavascript("javascript:openFileBack('0')");
                        }
                    }
                }
            });
        }

        /**
         * 文件下载，下载完成后打开文件
         *
         * @param fileUrl
         * @param fileName
         */
        @JavascriptInterface
        public void openFile(String fileUrl, String fileName, String downFlag) {
            Logger.i(logTag, "js call openFile....url:" + fileUrl + " ,fileName:" + fileName, true);
            // Same flow as openFileWithBack, but openLocalFile gets false as its last flag.
            if (!checkPermissions(true, false, false, true)) {
                callJavascript("xblDownloadCallable('3','','" + fileUrl + "','" + downFlag + "')");
                return;
            }
            JsInteractiveManager.getInstance().processDownloadFile(fileUrl, fileName, downFlag, "0", new InfoCallback() {
                @Override
                public void onInfo(String result, String retStr, String jsString) {
                    if (!StringUtils.isEmpty(jsString)) {
                        callJavascript(jsString);
                    }
                    if ("success".equals(result) && !StringUtils.isEmpty(retStr)) {
                        boolean openRet = AiclassManager.getInstance().openLocalFile(InteractiveWebViewActivity.this, retStr, false, false);
                        if (openRet) {
                            callJavascript("javascript:openFileBack('1')");
                        } else {
                            callJavascript("javascript:openFileBack('0')");
                        }
                    }
                }
            });
        }

        /**
         * 文件下载
         *
         * @param url
         * @param fileName
         * @param downFlag
         */
        @JavascriptInterface
        public void downloadFile(String url, String fileName, String downFlag) {
            Logger.i(logTag, "js call downloadFile--->url:" + url + " ,fileName:" + fileName + ", userInfo：" + downFlag, true);
            if (!checkPermissions(true, false, false, true)) {
                callJavascript("xblDownloadCallable('3','','" + url + "','" + downFlag + "')");
                return;
            }
            // downFlag may hold "md5###tag". "abc###1" gives md5 "abc" and tag "1". A plain "1"
            // gives md5 null and tag "1". An empty or null downFlag keeps md5 null and tag "0",
            // the plain-download case.
            String recordTag = "0";
            String md5 = null;//普通的文件download
            if (!TextUtils.isEmpty(downFlag)) {
                if (downFlag.indexOf("###") != -1) {
                    String[] tempArray = downFlag.split("###");
                    md5 = tempArray[0];
                    recordTag = tempArray[1];
                } else {
                    recordTag = downFlag;
                }
            }
            // Only relays the JS string from the download layer; nothing is opened afterwards.
            JsInteractiveManager.getInstance().processDownloadFile(url, fileName, md5, recordTag, new InfoCallback() {
                @Override
                public void onInfo(String result, String retStr, String jsString) {
                    if (!StringUtils.isEmpty(jsString)) {
                        callJavascript(jsString);
                    }
                }
            });
        }

        /**
         * 图片选择
         *
         * @param cameraFlag
         * @param cameraCount
         */
        @JavascriptInterface
        public void selectPhotos(String cameraFlag, String cameraCount) {
            Logger.i(logTag, "js call selectPhotos...maxCount:" + cameraFlag + " ,remainCount:" + cameraCount, true);
            if (!checkPermissions(true, false, false, true)) {
                return;
            }
            // Requests 100 and 102 share one branch in onActivityResult (handleMatisseResult), so
            // the two methods differ only in the code they report under.
            JsInteractiveManager.getInstance().openCamera(InteractiveWebViewActivity.this, 100, cameraFlag, cameraCount);
        }

        /**
         * 图片选择
         *
         * @param cameraFlag
         * @param cameraCount
         */
        @JavascriptInterface
        public void selectPhotosV2(String cameraFlag, String cameraCount) {
            Logger.i(logTag, "js call selectPhotosV2...maxCount:" + cameraFlag + " ,remainCount:" + cameraCount, true);
            if (!checkPermissions(true, false, false, true)) {
                return;
            }
            JsInteractiveManager.getInstance().openCamera(InteractiveWebViewActivity.this, 102, cameraFlag, cameraCount);
        }

        /**
         * H5控制拍照并裁剪
         */
        @JavascriptInterface
        public void takePhotoWithCrop() {
            Logger.i(logTag, "js call takePhotoWithCrop.....", true);
            if (!checkPermissions(true, true, false, true)) {
                return;
            }
            // Opens the custom camera with a crop type for one shot under request 16. In
            // onActivityResult, case 16 takes the "retPath" list and passes it to
            // handleSelectedImages.
            JsInteractiveManager.getInstance().openCameraForHD(InteractiveWebViewActivity.this, 16, "camera1crop", true, 1, takeVideoHdMode);
        }

        /**
         * H5控制拍照并裁剪
         */
        @JavascriptInterface
        public void takePhotoWithCropForSmart() {
            Logger.i(logTag, "js call takePhotoWithCropForSmart.....", true);
            if (!checkPermissions(true, true, false, true)) {
                return;
            }
            JsInteractiveManager.getInstance().openCameraForHD(InteractiveWebViewActivity.this, 16, "camera1smart", true, 1, takeVideoHdMode);
        }

        /**
         * H5控制拍照
         */
        @JavascriptInterface
        public void takePhoto() {
            Logger.i(logTag, "js call takePhoto.....", true);
            if (!checkPermissions(true, true, false, true)) {
                return;
            }
            // Opens the Matisse picker under request 100, the same code selectPhotos uses, so the
            // result takes the handleMatisseResult branch.
            MatisseHelper.openMatisseDefault(InteractiveWebViewActivity.this, 100, true, true, false);
        }

        /**
         * 开启录音
         */
        @JavascriptInterface
        public void takeVoice() {
            Logger.i(logTag, "js call takeVoice...", true);
            if (!checkPermissions(true, false, true, true)) {
                return;
            }
            // Records mono 8 kHz audio from the microphone into recordFilePath, with manual start
            // and the screen kept on. Request code 0 routes the result to handleAudioFile, which
            // reads that same path.
            AndroidAudioRecorder recorder = AndroidAudioRecorder.with(activity);
            recorder.setFilePath(recordFilePath);
            recorder.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            recorder.setRequestCode(0);
            recorder.setSource(AudioSource.MIC);
            recorder.setChannel(AudioChannel.MONO);
            recorder.setSampleRate(AudioSampleRate.HZ_8000);
            recorder.setAutoStart(false);
            recorder.setKeepDisplayOn(true);
            recorder.record();
        }

        /**
         * 开启视频录制
         */
        @JavascriptInterface
        public void takeVideo() {
            Logger.i(logTag, "js call takeVideo....", true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void expandFloatNew(final String isFloatExpand) {
            Logger.i(logTag, "js call expandFloatNew--->isFloatExpand:" + isFloatExpand, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Changes nothing unless either tool view is visible, so a page with no
                        // tool UI cannot make one appear. "1" shows leftToolLayout and hides
                        // leftToolPanel; any other value does the reverse, so exactly one of the
                        // two stays visible.
                        if (leftToolLayout.getVisibility() == View.VISIBLE || leftToolPanel.getVisibility() == View.VISIBLE) {
                            if ("1".equals(isFloatExpand)) {
                                leftToolLayout.setVisibility(View.VISIBLE);
                                leftToolPanel.setVisibility(View.GONE);
                            } else {
                                leftToolLayout.setVisibility(View.GONE);
                                leftToolPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 新开webview显示网页
         *
         * @param url
         * @param isFloatShow
         */
        @JavascriptInterface
        public void openNewWebView(String url, String isFloatShow) {
            Logger.i(logTag, "js call openNewWebView--->url:" + url, true);
            // "1" or "y" becomes "y", anything else "n". The title and orientation are left null.
            openUrl(url, null, "1".equals(isFloatShow) || "y".equals(isFloatShow) ? "y" : "n", null);
        }

        /**
         * 打开签名页
         *
         * @param title
         */
        @JavascriptInterface
        public void openSignature(String title) {
            Logger.i(logTag, "js call openSignature...", true);
            Intent intent = new Intent(activity, Signature_Simple_Activity.class);
            intent.putExtra("userInfo", title);
            // The signature screen returns under request 121, which onActivityResult passes to
            // handleCameraImage.
            startActivityForResult(intent, 121);
        }

        /**
         * @param extraData
         */
        @JavascriptInterface
        public void openScanCamera(String extraData) {
            Logger.i(logTag, "js call openScanCamera...." + extraData, true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        /**
         * 退出上课
         */
        @JavascriptInterface
        public void exitTeaching() {
            Logger.i(logTag, "js call exitTeaching....", true);
            AiclassManager.getInstance().closeCameraActivity();
        }

        /**
         * 打印文件
         *
         * @param path       url地址
         * @param path32ID   文件名
         * @param modulePath
         */
        @JavascriptInterface
        public void print(String path, String path32ID, String modulePath) {
            Logger.i(logTag, "js call print....url:" + path + " ,fileName:" + path32ID, true);
            if (!checkPermissions(true, false, false, true)) {
                return;
            }
            JsInteractiveManager.getInstance().processDownloadFile(path, path32ID, modulePath, "0", new InfoCallback() {
                @Override
                public void onInfo(String result, String retStr, String jsString) {
                    if (!StringUtils.isEmpty(jsString)) {
                        callJavascript(jsString);
                    }
                    if ("success".equals(result) && !StringUtils.isEmpty(retStr)) {
                        PrintUtil.printText(InteractiveWebViewActivity.this, retStr);
                    }
                }
            });
        }

        /**
         * JS询问是否支持H5调用原生方法
         *
         * @param methodName     方法名
         * @param methodParamArr 入参
         */
        @JavascriptInterface
        public boolean checkNativeMethod(String methodName, String[] methodParamArr) {
            Logger.i(logTag, "js call checkNativeMethod...methodName:" + methodName, true);
            // Unlike most bridge methods, this one returns its answer directly to the calling
            // script.
            return AiclassManager.getInstance().hasMethod(methodName, methodParamArr);
        }

        /**
         * openUrl
         *
         * @param url
         * @param title
         * @param isFloatShow
         * @param orientation
         */
        @JavascriptInterface
        public void openUrl(String url, String title, String isFloatShow, String orientation) {
            Logger.i(logTag, "js call openUrl--->url:" + url + " ,title:" + title + " ,hasBar:" + isFloatShow, true);
            // An empty URL gets a toast and no new screen. Otherwise a new instance of this
            // activity is started with URL, NAME and LEFT_TOOL extras. isFloatShow is passed as
            // given, and orientation is not passed on.
            if (StringUtils.isEmpty(url)) {
                showToastTip("页面打开失败，地址为空");
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(InteractiveWebViewActivity.this, InteractiveWebViewActivity.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("NAME", title);
                        intent.putExtra("LEFT_TOOL", isFloatShow);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * openNewWebViewShowFloat
         *
         * @param url
         * @param title
         * @param isFloatShow
         * @param orientation
         */
        @JavascriptInterface
        public void openNewWebViewShowFloat(final String url, final String title, final String isFloatShow, final String orientation) {
            Logger.i(logTag, "js call openNewWebViewShowFloat--->url:" + url + " ,title:" + title + " ,isFloatShow:" + isFloatShow + " ,oriention:" + orientation, true);
            if (StringUtils.isEmpty(url)) {
                showToastTip("页面打开失败，地址为空");
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(InteractiveWebViewActivity.this, InteractiveWebViewActivity.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("NAME", title);
                        // Unlike openUrl, this maps "1" to "y" (anything else to "n") and also
                        // passes ORIENTATION.
                        intent.putExtra("LEFT_TOOL", "1".equals(isFloatShow) ? "y" : "n");
                        intent.putExtra("ORIENTATION", orientation);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * openNativeApp
         *
         * @param path
         */
        @JavascriptInterface
        public void openNativeApp(String path) {
            Logger.i(logTag, "js call openNativeApp--->" + path, true);
            if (!TextUtils.isEmpty(path)) {
                try {
                    // Starts an ACTION_VIEW intent for any non-empty URI string. If no app handles
                    // it, the exception is caught and only its stack trace is printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 启动第三方APP
         *
         * @param packageName
         */
        @JavascriptInterface
        public void openNativeAppWithPackageName(String packageName) {
            Logger.i(logTag, "js call--->openNativeAppWithPackageName packageName = " + packageName, true);
            try {
                // getLaunchIntentForPackage returns null when the package is absent or has no
                // launcher activity, and then nothing happens.
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    startActivity(intent);
                }
            } catch (Exception e) {

            }
        }

        /**
         * 更新本地缓存的密码
         *
         * @param username
         */
        @JavascriptInterface
        public void updateLocalCachePwd(String username) {
            Logger.i(logTag, "js call updateLocalCachePwd....", true);
            AiclassManager.getInstance().saveLastPassword(username);
        }

        /**
         * 断网重新加载
         */
        @JavascriptInterface
        public void webReload() {
            Logger.i(logTag, "js call webReload....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // lastReloadTime is updated before reloading; it belongs to the base
                        // class.
                        lastReloadTime = System.currentTimeMillis();
                        webView.reload();
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * 重新登录后加载主页
         */
        @JavascriptInterface
        public void reLogin() {
            Logger.i(logTag, "js call webReloadLogin....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs the stored-credential login on the UI thread; any exception is
                        // swallowed.
                        webReloadLogin();
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * 保存画板图片
         *
         * @param imageData
         * @param saveDirPath
         * @param fileName
         */
        @JavascriptInterface
        public void saveWriteBoardPicture(String imageData, String saveDirPath, String fileName) {
            Logger.i(logTag, "js call saveWriteBoardPicture....saveDirPath = " + saveDirPath + " ,fileName = " + fileName, true);
            // Without storage permission the page gets 0 at once. Otherwise it gets the save
            // result, 1 or 0, through saveLocalFileResult.
            if (!checkPermissions(true, false, false, true)) {
                callJavascript("javascript:saveLocalFileResult('" + 0 + "')");
                return;
            }
            int ret = JsInteractiveManager.getInstance().saveBoardPicture(imageData, saveDirPath, fileName) ? 1 : 0;
            callJavascript("javascript:saveLocalFileResult('" + ret + "')");
        }

        /**
         * 退出teacherWeb
         */
        @JavascriptInterface
        public void xbl_goback() {
            Logger.i(logTag, "js call xbl_goback,finish x5.....", true);
            InteractiveWebViewActivity.this.finish();
        }

        /**
         * 检测文件是否存在
         *
         * @param fileUrl
         * @param fileName
         * @return
         */
        @JavascriptInterface
        public boolean xblIsFileExists(String fileUrl, String fileName) {
            Logger.i(logTag, "js call xblIsFileExists...fileUrl" + fileUrl + " ,fileName:" + fileName, true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * 打开文件
         *
         * @param fileUrl
         * @param fileName
         * @param actionFlag
         */
        @JavascriptInterface
        public void xblOpenFile(String fileUrl, String fileName, String actionFlag) {
            Logger.i(logTag, "js call xblOpenFile...fileUrl" + fileUrl + " ,fileName:" + fileName + " ,flag:" + actionFlag, true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        /**
         * 获取设备IP
         */
        @JavascriptInterface
        public void getDeviceIp() {
            Logger.i(logTag, "js call getDeviceIp....", true);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The IP and the MAC address below are read on the UI thread and returned
                        // through padDeviceIp and padDeviceMac.
                        String ipAddress = DeviceInfoUtil.getIpAddress();
                        callJavascript("javascript:padDeviceIp('" + ipAddress + "')");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 获取设备MAC
         */
        @JavascriptInterface
        public void getDeviceMac() {
            Logger.i(logTag, "js call getDeviceMac....", true);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String macAddress = DeviceInfoUtil.getMacAddress();
                        callJavascript("javascript:padDeviceMac('" + macAddress + "')");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 连麦视图显示或隐藏
         *
         * @param action[1显示，2隐藏]
         */
        @JavascriptInterface
        public void showOrHideAgoraLive(final String action) {
            Logger.i(logTag, "js call showOrHideAgoraLive....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "1" shows the Agora area, "2" hides it, and any other value leaves it
                    // unchanged.
                    if (bottomLayout != null) {
                        if ("1".equals(action)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else if ("2".equals(action)) {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * 准备本地ws，监听上课
         */
        @JavascriptInterface
        public void prepareLocalWs() {
            Logger.i(logTag, "js call prepareLocalWs....", true);
            // Sets the flag at once, then on the UI thread connects the room websocket and
            // registers listenCourseStart's course callback.
            localWsPrepared = true;
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listenCourseStart();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * @param wsStatus
         */
        @JavascriptInterface
        public void wsStatusChange(String wsStatus) {
            Logger.i(logTag, "js call wsStatusChange....status = " + wsStatus, true);
        }

        /**
         * 本地ws状态改变
         *
         * @param wsStatus
         */
        @JavascriptInterface
        public void changeLocalWsStatus(final String wsStatus) {
            Logger.i(logTag, "js call changeLocalWsStatus...." + wsStatus, true);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any status change stops the teaching reload timer; "0" marks the
                        // websocket manager as stopped and any other value clears that mark.
                        cancelTeachingTimer();
                        WsManager.getInstance().setStopped("0".equals(wsStatus));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 退出登录并清除密码
         */
        @JavascriptInterface
        public void padLoginOutClearPwd() {
            Logger.i(logTag, "js call padLoginOutClearPwd.....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both logout calls use padLogout; true also clears the saved password.
                    JsInteractiveManager.getInstance().padLogout(InteractiveWebViewActivity.this, true);
                }
            });
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void padLoginOut() {
            Logger.i(logTag, "js call padLoginOut.....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsInteractiveManager.getInstance().padLogout(InteractiveWebViewActivity.this, false);
                }
            });
        }

        @JavascriptInterface
        public void showOrHideScreenShot(String type) {
        }

        /**
         * 选择视频
         */
        @JavascriptInterface
        public void selectVideo() {
            Logger.i(logTag, "js call selectVideo....", true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void selectVideoWithDuration(String isIFrame) {
            Logger.i(logTag, "js call selectVideoWithDuration....", true);
            Toast.makeText(activity, getString(R.string.current_app_version_no_support), Toast.LENGTH_SHORT).show();
        }

        /**
         * 设置H5 input的接收类型
         *
         * @param types 以逗号分隔
         */
        @JavascriptInterface
        public void setHDInputAcceptTypes(String types) {
            Logger.i(logTag, "js call setHDInputAcceptTypes--->" + types, true);
            // Passing a count of 0 leaves openFileChooser2 at its default of 10.
            setHDInputAcceptTypesWithCount(types, 0);
        }

        /**
         * 设置H5 input的接收类型和最大个数
         *
         * @param types
         * @param maxCount
         */
        @JavascriptInterface
        public void setHDInputAcceptTypesWithCount(String types, int maxCount) {
            Logger.i(logTag, "js call setHDInputAcceptTypes--->" + types + " ,maxCount:" + maxCount, false);
            acceptTypes = types;
            maxSelectCount = maxCount;
            // The timestamp opens a 3000 ms window. A file input that opens later ignores these
            // types and this count.
            acceptTypesTime = System.currentTimeMillis();
        }

        /**
         * 选择图片并裁剪
         *
         * @param targetUrl
         * @param remainCount
         */
        @JavascriptInterface
        public void selectPhotosWithCrop(String targetUrl, String remainCount) {
            Logger.i(logTag, "js call selectPhotosWithCrop...maxCount:" + targetUrl + " ,remainCount:" + remainCount, true);
            if (!checkPermissions(true, false, false, true)) {
                return;
            }
            // The picker allows 1 image unless remainCount parses as an integer; for example "3"
            // allows 3, while "x" or "" keeps 1. Results come back under 242, which goes to
            // handleCropRequest.
            int maxCount = 1;
            try {
                if (!TextUtils.isEmpty(remainCount)) {
                    maxCount = Integer.parseInt(remainCount);
                }
            } catch (Exception e) {

            }
            MatisseHelper.openMatisseWithMaxCount(InteractiveWebViewActivity.this, 242, true, false, false, maxCount);
        }

        /**
         * 加入Agora连麦频道
         */
        @JavascriptInterface
        public void joinAgoraLive(final String appId, final String channelName, final String token, final int uid) {
            Logger.i(logTag, "js call joinAgoraLive-->appId:" + appId + ", channelName:" + channelName
                    + ", token:***, uid:" + uid, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The join result goes to joinAgoraLiveBack as '1' or '0'. The close listener
                    // is set after every join attempt, so closing the small video window later
                    // reports closeAgoraLiveAnchorBack('2').
                    boolean joinRet = AgoraLiveManager.getInstance().joinChannel(appId, channelName, token, uid, bottomLayout);
                    //返回结果
                    String ret = "0";
                    if (joinRet) {
                        ret = "1";
                    }
                    callJavascript("javascript:joinAgoraLiveBack('" + ret + "')");
                    //添加关闭小视窗的监听
                    AgoraLiveManager.getInstance().setCloseListener(agoraCallback);
                }
            });
        }

        /**
         * 离开Agora连麦
         */
        @JavascriptInterface
        public void leaveAgoraLive() {
            Logger.i(logTag, "js call leaveAgoraLive....", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置视图
                    liveConnectView.setVisibility(View.GONE);
                    AgoraLiveManager.getInstance().releaseAndLeave();
                }
            });
        }

        /**
         * 收到连麦邀请
         */
        @JavascriptInterface
        public void inviteAgoraLiveAnchor(final String appId, final String channelName, final String token,
                                          final int uid, final String name, final String url) {
            Logger.i(logTag, "js call inviteAgoraLiveAnchor-->appId:" + appId + ", channelName:" + channelName
                    + ", token:***, uid:" + uid + ", inviteName:" + name + ", url:" + url, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reply codes for inviteAgoraLiveAnchorBack across the invite flow: '0' when
                    // the invite is received, then '2' accepted, '8' or '9' broadcast started or
                    // failed, and '3' cancelled (see liveConnectListener). The dialog is filled,
                    // brought to the front, and microphone and camera permission are requested
                    // before the user decides; onConnect checks them again.
                    notifyInviteAnchor("0");
                    AgoraParams agoraParams = new AgoraParams();
                    agoraParams.setAppId(appId);
                    agoraParams.setChannelName(channelName);
                    agoraParams.setToken(token);
                    agoraParams.setUid(uid);
                    agoraParams.setInviteName(name);
                    agoraParams.setInviteHeadUrl(url);
                    liveConnectView.setCustAgoraParams(agoraParams);
                    liveConnectView.setVisibility(View.VISIBLE);
                    liveConnectView.setConnectListener(liveConnectListener);
                    liveConnectView.bringToFront();
                    verifyMicrophonePermissions();
                    verifyCameraPermissions();
                }
            });
        }

        /**
         * 显示连麦主播
         */
        @JavascriptInterface
        public void showAgoraLiveAnchor(int uid, String name) {
            Logger.i(logTag, "js call showAgoraLiveAnchor....uid:" + uid + ", name:" + name, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AgoraLiveManager.getInstance().setAnchorName2(uid, name);
                }
            });
        }

        /**
         * 关闭连麦主播
         */
        @JavascriptInterface
        public void closeAgoraLiveAnchor(final int uid) {
            Logger.i(logTag, "js call closeAgoraLiveAnchor...." + uid, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveConnectView.setVisibility(View.GONE);
                    // Hides the invite view and drops the anchor back to audience. Only success is
                    // reported ('1'); a failure sends nothing.
                    boolean closeRet = AgoraLiveManager.getInstance().rejoinAsAudience(uid);
                    if (closeRet) {
                        callJavascript("javascript:closeAgoraLiveAnchorBack('1')");
                    }
                }
            });
        }

        /**
         * 设置拍摄视频的高清模式
         *
         * @param mode
         */
        @JavascriptInterface
        public void setTakeVideoHdMode(String mode) {
            Logger.i(logTag, "js call setTakeVideoHdMode---->" + mode, true);
            takeVideoHdMode = mode;
        }

        /**
         * 是否处于课堂状态
         *
         * @param status 1 : 上课     其他 : 下课
         */
        @JavascriptInterface
        public void setTeachingStatus(final String status) {
            Logger.i(logTag, "js call setTeachingStatus...." + status, true);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Class in progress keeps the screen on and sets teachingStatus, which
                        // blocks the floating camera button in onReset; any other status clears
                        // both.
                        if ("1".equals(status)) {
                            teachingStatus = true;
                            InteractiveWebViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            teachingStatus = false;
                            InteractiveWebViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        /**
         * 显示提示
         *
         * @param content
         */
        @JavascriptInterface
        public void showToast(String content) {
            Logger.i(logTag, "js call showToast....content = " + content, true);
            showToastTip(content);
        }

        /**
         * 开始录屏
         */
        @JavascriptInterface
        public void startRecordScreen(String lessonId, String eventCode, String eventType, String uid) {
            Logger.i(logTag, "js call startRecordScreen....", true);
        }

        /**
         * 结束录屏
         *
         * @param lessonId
         */
        @JavascriptInterface
        public void stopRecordScreen(String lessonId) {
            Logger.i(logTag, "js call stopRecordScreen....", true);
        }

        /**
         * 取消上课计时器
         */
        @JavascriptInterface
        public void stopTeachingDownTimer() {
            Logger.i(logTag, "js call stopTeachingDownTimer....", true);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTeachingTimer();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 禁用系统导航，并开启锁屏计时
         */
        @JavascriptInterface
        public void disableSysNavgTools() {
            Logger.i(logTag, "js call disableSysNavgTools....", true);
            // Hands navigation control to ThirdPartyMdmManager and starts the lock timer, whose
            // expiry calls unlockPad and restores navigation.
            ThirdPartyMdmManager.getInstance().controlSysNavTools(InteractiveWebViewActivity.this, true);
            //开启锁屏时间
            startLockTimer();
        }

        /**
         * 启用系统导航，并取消锁屏计时
         */
        @JavascriptInterface
        public void enableSysNavgTools() {
            Logger.i(logTag, "js call enableSysNavgTools....", true);
            // Restores navigation and stops the lock timer so it cannot unlock a second time.
            ThirdPartyMdmManager.getInstance().controlSysNavTools(InteractiveWebViewActivity.this, false);
            //取消计时器
            cancelLockTimer();
        }

        /**
         * 开始屏幕广播
         *
         * @param ip
         * @param port
         * @param cameraFlag 用户id
         */
        @JavascriptInterface
        public void startRemoteDesk(String ip, int port, String cameraFlag) {
            Logger.i(logTag, "js call startRemoteDesk--->ip:" + ip + " ,port:" + port + " ,userId:" + cameraFlag, true);
            // The page may send the literal string "undefined" for a missing IP. Such a call, an
            // empty IP or port -1 is answered with remoteDeskStatus('3') and a toast.
            if (StringUtils.isEmpty(ip) || "undefined".equals(ip) || port == -1) {
                Logger.i(logTag, "startRemoteDesk return,params is null....", false);
                callJavascript("javascript:remoteDeskStatus('3')");
                ToastUtils.showShort("屏幕广播连接失败：连接参数错误");
                return;
            }
            // A restart within 3 s of the last end waits 2 s. For example, an end at 10.0 s and a
            // start at 11.5 s give timeDelay 1500 and a delay of 2000, so the view appears at 13.5
            // s. A start 4 s after the end, or the first start (lastRemoteEndTime 0), has no
            // delay.
            long delay = 0l;
            //判断距上一次结束的时间
            long timeDelay = System.currentTimeMillis() - lastRemoteEndTime;
            if (timeDelay > 0 && timeDelay < 3000) {
                delay = 2000l;
            }
            Logger.i(logTag, "js call startRemoteDesk--->start delay:" + delay, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showStudentSvncView(ip, port, cameraFlag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        }

        /**
         * js结束屏幕镜像
         */
        @JavascriptInterface
        public void endRemoteDesk() {
            // The end time is recorded before stopping, so a startRemoteDesk that races with this
            // call still sees it.
            lastRemoteEndTime = System.currentTimeMillis();
            Logger.i(logTag, "js call endRemoteDesk--->", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopRemoteDesk();
                }
            });
        }

        /**
         * 检查本地服务器网络IP
         */
        @JavascriptInterface
        public void checkLocalServer() {
            Logger.i(logTag, "js call checkLocalServer....", true);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty server URL is reported as "-1" through padLocalServerIp.
                        String ipAddress = LocalServer.getInstance().getServerUrl();
                        Logger.i(logTag, "js call checkLocalServer....ipAddress = " + ipAddress, true);
                        //返回结果
                        if (TextUtils.isEmpty(ipAddress)) {
                            ipAddress = "-1";
                        }
                        callJavascript("javascript:padLocalServerIp('" + ipAddress + "')");
                    }
                });
            } catch (Exception e) {

            }
        }

        /**
         * 设置投影的IP和端口
         *
         * @param ip         ip地址
         * @param cameraFlag 端口号
         */
        @JavascriptInterface
        public void setRemoteProjectIp(String ip, int cameraFlag) {
            Logger.i(logTag, "js call setRemoteProjectIp:" + ip + " ,port:" + cameraFlag, true);
            // The int parameter is stored as the projection port; it also feeds
            // openCameraForInput.
            remoteProjectIp = ip;
            remoteProjectPort = cameraFlag;
        }

        /**
         * 文档编辑
         *
         * @param fileUrl  文件地址
         * @param fileName 文件名
         */
        @JavascriptInterface
        public void openOfficeWithEdit(final String fileUrl, String fileName) {
            Logger.i(logTag, "js call openOfficeWithEdit...Url:" + fileUrl + " ,fileName:" + fileName, true);
            // Without storage permission the page gets openOfficeEditBack('0','-1') and any
            // pending input is released.
            if (!checkPermissions(true, false, false, true)) {
                callJavascript("javascript:openOfficeEditBack('0','-1')");
                resetInputUploadFiles();
                return;
            }
            JsInteractiveManager.getInstance().processDownloadFile(fileUrl, fileName, null, "0", new InfoCallback() {
                @Override
                public void onInfo(String result, String retStr, String jsString) {
                    // Only "success" and "fail" are acted on; other result values do nothing. On
                    // success retStr is the local path handed to openOfficeFileEdit.
                    if ("success".equals(result)) {
                        openOfficeFileEdit(fileUrl, retStr);
                    } else if ("fail".equals(result)) {
                        callJavascript("javascript:openOfficeEditBack('0','-1')");
                        resetInputUploadFiles();
                    }
                }
            });
        }
    };

    /**
     * Shows the remote broadcast inside navLayout. A view already showing and active is left
     * alone. Otherwise navLayout is cleared and given a fresh StudentSvncView, so at most one such
     * view exists and isSvncShowing and isSvncActive can read child 0. The heartbeat (message 1)
     * is restarted with its first check after 10 s.
     */
    private void showStudentSvncView(final String ip, final int port, final String userId) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isSvncShowing()) {
                        if (isSvncActive()) {
                            Logger.i(logTag, "js call showSvncView....current svnc is show and active....do nothing...", true);
                            return;
                        }
                        Logger.i(logTag, "js call showSvncView....current svnc is show,but no active....create", true);
                    }
                    navLayout.removeAllViews();
                    navLayout.setVisibility(View.VISIBLE);
                    navLayout.bringToFront();
                    StudentSvncView studentSvncView = new StudentSvncView(InteractiveWebViewActivity.this, InteractiveWebViewActivity.this);
                    navLayout.addView(studentSvncView);
                    studentSvncView.setSvncFinishListener(svncFinishListener);
                    //启动屏幕广播
                    studentSvncView.startRemoteView(ip, port, userId);
                    //启动心跳检查
                    heartMissCount = 0;
                    if (heartHandler != null) {
                        heartHandler.removeMessages(1);
                        heartHandler.sendEmptyMessageDelayed(1, 10000L);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * When a broadcast ends, navLayout is emptied and hidden. isSvncShowing then returns false,
     * which frees the back key and makes the heartbeat start counting misses.
     */
    private StudentSvncView.SvncFinishListener svncFinishListener = new StudentSvncView.SvncFinishListener() {
        @Override
        public void onSvncFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        navLayout.removeAllViews();
                        navLayout.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Message 1 is the broadcast heartbeat and message 2 the download-panel refresh. The
     * isFinishing check stops both chains once the activity is closing.
     */
    private BaseHandler<InteractiveWebViewActivity> heartHandler = new BaseHandler<InteractiveWebViewActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 1: {
                        // While the view shows, remoteActiveHeart is sent every 5 s and the miss
                        // count stays 0. After it disappears, one more ping goes out: the first
                        // tick sets the count to 1 and reschedules, the second sets it to 2 and
                        // stops the chain.
                        if (isSvncShowing()) {
                            Logger.i(logTag, "mHandler--->receive remote heart msg and svnc is show....", true);
                            heartMissCount = 0;
                            //屏幕镜像还在进行中
                            callJavascript("javascript:remoteActiveHeart()");
                            heartHandler.sendEmptyMessageDelayed(1, 5000L);
                        } else {
                            heartMissCount++;
                            if (heartMissCount >= 2) {
                                Logger.i(logTag, "mHandler--->receive remote heart msg,but svnc is not show....check >= 2", true);
                            } else {
                                Logger.i(logTag, "mHandler--->receive remote heart msg,but svnc is not show....delay check", true);
                                callJavascript("javascript:remoteActiveHeart()");
                                heartHandler.sendEmptyMessageDelayed(1, 5000L);
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Refreshes the download panel every second for as long as the activity is
                        // not finishing.
                        if (!isFinishing()) {
                            downloadControlView.refreshData();
                            heartHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Acting on the invitation needs camera and microphone (storage is not checked), with toasts
     * on denial; a denial leaves the dialog open. On accept the dialog closes, the page gets '2',
     * and then '8' or '9' depending on whether broadcasting into bottomLayout started.
     */
    private LiveConnectView.ConnectListener liveConnectListener = new LiveConnectView.ConnectListener() {
        @Override
        public void onConnect(AgoraParams params) {
            if (!checkPermissions(false, true, true, true)) {
                return;
            }
            liveConnectView.setVisibility(View.GONE);
            notifyInviteAnchor("2");
            boolean joinRet = AgoraLiveManager.getInstance().startBroadcast(params.getAppId(),
                    params.getChannelName(), params.getToken(), params.getUid(), bottomLayout);
            //通知连麦结果
            notifyInviteAnchor(joinRet ? "8" : "9");
        }

        @Override
        public void onCancel() {
            liveConnectView.setVisibility(View.GONE);
            //通知连麦取消
            notifyInviteAnchor("3");
        }
    };

    /**
     * Tells the page, through closeAgoraLiveAnchorBack('2'), that the small video window was
     * closed.
     */
    private LiveCloseListener agoraCallback = new LiveCloseListener() {
        @Override
        public void onLeaveConfirmed(int uid) {
            callJavascript("javascript:closeAgoraLiveAnchorBack('2')");
        }
    };

    /**
     * H5 input发起的录音回调
     */
    private RecordCallback voiceRecordCallback = new RecordCallback() {

        @Override
        public void onAudioData(byte[] data, int size) {

        }

        @Override
        public void onRecordCancelled(String filePathCallback) {
            // A cancelled recording's file is deleted and any pending input released, so the input
            // does not wait for a file that will never come.
            try {
                if (FileOperateUtil.isFileExist(filePathCallback)) {
                    FileOperateUtil.delFile(filePathCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            resetInputUploadFiles();
        }

        @Override
        public void onRecordFinished(String filePathCallback, boolean fileExist) {
            File file = new File(filePathCallback);
            // Both the recorder's flag and the file system must confirm the file; otherwise the
            // page gets '2' and the input is released.
            if (!fileExist || !file.exists()) {
                sendVoiceRecorderResult("2");
                resetInputUploadFiles();
                return;
            }
            //回传文件
            sendFileToInputCallback(file);
        }

        @Override
        public void onRecordStart(String filePathCallback) {
            sendVoiceRecorderResult("3");
        }
    };

    /**
     * 发送文件到框架文件选择
     *
     * @param f
     */
    private void sendFileToInputCallback(File f) {
        try {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "cn.com.obretec.smartedu.aiclass.FileProvider", f);
            } else {
                uri = Uri.fromFile(f);
            }
            if (uri == null || filePathCallback == null) {
                resetInputUploadFiles();
                return;
            }
            cachePath = f.getAbsolutePath();
            //回传uri句柄
            filePathCallback.onReceiveValue(new Uri[]{uri});
            // The callback is nulled after one delivery because the WebView expects a single
            // onReceiveValue per chooser.
            filePathCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
            resetInputUploadFiles();
        }
    }

    /**
     * 录音开始的返回状态
     *
     * @param onSuccess
     */
    private void sendVoiceRecorderResult(String onSuccess) {
        Logger.i(logTag, "voiceRecorderStartReturnJsResult--->startResult:" + onSuccess, false);
        callJavascript("javascript:hdVoiceRecorderStartResult('" + onSuccess + "')");
    }

    /**
     * 调用js方法
     *
     * @param js
     */
    private synchronized void callJavascript(final String js) {
        Logger.i(logTag, "js call androidReturnJs--->start--->", true);
        try {
            if (StringUtils.isEmpty(js)) {
                return;
            }
            if (isFinishing() || webView == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, null);
                    try {
                        //输出日志
                        if (js.length() < 200) {
                            Logger.i(logTag, "js call androidReturnJs--->end--->ret：" + js, true);
                        } else {
                            Logger.i(logTag, "js call androidReturnJs--->end--->ret：" + js.substring(0, 188));
                        }
                    } catch (Exception e) {
                        Logger.i(logTag, "js call androidReturnJs--->end--->ret：" + js);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理H5发起的截屏
     *
     * @param info
     */
    private void processScreenShot(ScreenShotCutInfo info) {
        if (info == null) {
            return;
        }
        Log.i("TAG", "processH5CallScreenShot --->screenShotCutInfo:" + info);
        String screenShot = ScreenShotUtil.captureToBase64(this, mediaProjection, info.getX(), info.getY(), info.getWidth(), info.getHeight());
        if (StringUtils.isEmpty(screenShot)) {
            Log.i("TAG", "processH5CallScreenShot --->base64Code is null");
            callJavascript("javascript:xblScreenShotFinish('','0')");
        } else {
            callJavascript("javascript:xblScreenShotFinish('" + screenShot + "','2')");
        }
    }

    /**
     * Toolbar screenshots pass an all-zero rectangle to captureToFile and then copy the saved file
     * into the gallery; an empty path means the capture failed.
     */
    private void saveScreenShotToAlbum() {
        String savePath = ScreenShotUtil.captureToFile(this, mediaProjection, 0, 0, 0, 0);
        if (StringUtils.isEmpty(savePath)) {
            ToastUtils.showShort("截屏失败，请检查截屏权限设置");
            return;
        }
        AiclassManager.getInstance().saveImageToGallery(savePath);
        ToastUtils.showShort("已保存至系统相册");
    }

    /**
     * If any of the four strings fails to parse, null included, all four are set to 0, even the
     * ones already parsed. For example ("10","20","abc","40") sets x and y, fails on width, and
     * ends as 0,0,0,0.
     */
    private ScreenShotCutInfo buildScreenShotInfo(String x, String y, String width, String height) {
        ScreenShotCutInfo info = new ScreenShotCutInfo();
        try {
            info.setX(Integer.valueOf(x));
            info.setY(Integer.valueOf(y));
            info.setWidth(Integer.valueOf(width));
            info.setHeight(Integer.valueOf(height));
        } catch (Exception e) {
            e.printStackTrace();
            info.setX(0);
            info.setY(0);
            info.setWidth(0);
            info.setHeight(0);
        }
        return info;
    }

    /**
     * Checks storage, then camera, then microphone, calling each verify method before reading its
     * flag, and stops at the first missing one. finishOnDenyPermission only decides whether a
     * toast names the missing permission; it finishes nothing. Synchronized because bridge threads
     * and the UI thread both call it.
     */
    private synchronized boolean checkPermissions(boolean storage, boolean camera, boolean mic, boolean finishOnDenyPermission) {
        if (storage) {
            verifyStoragePermissions();
            if (!storagePermitted) {
                if (finishOnDenyPermission) {
                    Toast.makeText(context, R.string.no_storage_permit, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        if (camera) {
            verifyCameraPermissions();
            if (!cameraPermitted) {
                if (finishOnDenyPermission) {
                    Toast.makeText(context, R.string.no_photo_permit, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        if (mic) {
            verifyMicrophonePermissions();
            if (!micPermitted) {
                if (finishOnDenyPermission) {
                    Toast.makeText(context, R.string.no_record_permit, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Casts child 0 to StudentSvncView and asks whether it is active. A hidden or empty layout, or
     * a failing cast, gives false.
     */
    private boolean isSvncActive() {
        try {
            if (navLayout != null && navLayout.getVisibility() == View.VISIBLE) {
                if (navLayout.getChildCount() > 0) {
                    return ((StudentSvncView) navLayout.getChildAt(0)).isActive();
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * "Showing" means navLayout is visible with at least one child. The back key, the heartbeat,
     * the toolbar actions and stopRemoteDesk all rely on this test.
     */
    private boolean isSvncShowing() {
        try {
            if (navLayout != null && navLayout.getVisibility() == View.VISIBLE) {
                if (navLayout.getChildCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Steps run in a set order: storage permission, minimum Android 5.0 (MediaProjection needs API
     * 21), then the projection. The rectangle is stored before consent is requested so that case
     * 127 in onActivityResult can finish the capture.
     */
    private void startScreenShot(String x, String y, String width, String height) {
        try {
            verifyStoragePermissions();
            if (!storagePermitted) {
                Toast.makeText(context, R.string.no_storage_permit, Toast.LENGTH_SHORT).show();
                callJavascript("javascript:xblScreenShotFinish('-1','1')");
                return;
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ToastUtils.showShort("系统版本过低,无法截屏");
                callJavascript("javascript:xblScreenShotFinish('-1','1')");
                return;
            }
            if (mediaProjectionManager == null) {
                mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            //在返回之后再处理截屏
            pendingScreenShotInfo = buildScreenShotInfo(x, y, width, height);
            if (mediaProjection == null) {
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(captureIntent, 127);
            } else {
                //已有屏幕投影，直接截屏
                processScreenShot(pendingScreenShotInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "processH5CallScreenShot --->exception....");
            callJavascript("javascript:xblScreenShotFinish('','0')");
        }
    }

    /**
     * 浮层截屏键截屏
     */
    private void takeScreenShotFromToolbar() {
        try {
            verifyStoragePermissions();
            if (!storagePermitted) {
                Toast.makeText(context, R.string.no_storage_permit, Toast.LENGTH_SHORT).show();
                return;
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ToastUtils.showShort("系统版本过低,无法截屏");
                return;
            }
            if (mediaProjectionManager == null) {
                mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            if (mediaProjection == null) {
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(captureIntent, 248);
            } else {
                if (floatView != null) {
                    floatView.dismiss();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //在延时之后执行
                        saveScreenShotToAlbum();
                        if (floatView != null) {
                            floatView.show();
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "processH5CallScreenShot --->exception....");
            dismissProgress2();
        }
    }

    /**
     * May run twice per request. Without a projection it asks for consent under 129, and case 129
     * calls it again once the projection exists. The projection is copied into
     * ProjectionState.mediaProjection before ProjectionUtil starts streaming.
     */
    private void startScreenProjection() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showShort("系统版本过低，不支持投影");
            return;
        }
        String brand = Build.BRAND;
        String model = Build.MODEL;
        Logger.i(logTag, "checkThenStartProjection--->brand = " + brand + ", model = " + model);
        // Projection is refused on one specific brand and model pair read from Build.
        if ("seewo".equals(brand) && "XP12A".equals(model)) {
            ToastUtils.showShort("该设备不支持投影");
            return;
        }
        // Parameter errors report screenProjectionStatus('3'); a denied consent reports '2' from
        // case 129.
        if (StringUtils.isEmpty(remoteProjectIp) || remoteProjectPort == -1 || StringUtils.isEmpty(projectUserId)) {
            Logger.i(logTag, "checkThenStartProjection return,params is null....", false);
            callJavascript("javascript:screenProjectionStatus('3')");
            ToastUtils.showShort("投影失败：投影连接参数错误");
            return;
        }
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        if (mediaProjection == null) {
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, 129);
        } else {
            ProjectionState.mediaProjection = mediaProjection;
            ProjectionUtil.startProjection(this, remoteProjectIp, remoteProjectPort, projectUserId, projectPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result by the request code its launcher used. Camera, picker and cropper
        // codes end in JsInteractiveManager handlers that deliver files through
        // inputSelectCallback; 11-15 and 133 go to handleInputSelectResult, and the remaining
        // codes are handled inline.
        switch (requestCode) {
            case 0: {
                // Result of the AndroidAudioRecorder started by takeVoice; the audio is read from
                // recordFilePath.
                JsInteractiveManager.getInstance().handleAudioFile(InteractiveWebViewActivity.this, requestCode, resultCode, recordFilePath, inputSelectCallback);
                return;
            }
            case 100:
            case 102: {
                JsInteractiveManager.getInstance().handleMatisseResult(InteractiveWebViewActivity.this, requestCode, resultCode, data, inputSelectCallback);
                return;
            }
            case 121: {
                //签名
                JsInteractiveManager.getInstance().handleCameraImage(InteractiveWebViewActivity.this, requestCode, resultCode, data, inputSelectCallback);
                return;
            }
            case 127: {
                // A refusal is sent to the page as a screenshot failure. The granted projection
                // goes into the static field, so later screenshots skip the dialog.
                if (resultCode != RESULT_OK || data == null) {
                    ToastUtils.showShort("很遗憾，您拒绝了截屏权限");
                    callJavascript("javascript:xblScreenShotFinish('-1','1')");
                    return;
                }
                if (mediaProjectionManager != null) {
                    InteractiveWebViewActivity.mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                }
                if (mediaProjection != null) {
                    processScreenShot(pendingScreenShotInfo);
                }
                return;
            }
            case 129: {
                // A refusal gives status '2' and a null projection gives '3'. With a projection,
                // startScreenProjection runs again and now takes its streaming branch.
                if (resultCode != RESULT_OK || data == null) {
                    ToastUtils.showShort("很遗憾，您拒绝了投影权限");
                    callJavascript("javascript:screenProjectionStatus('2')");
                    return;
                }
                if (mediaProjectionManager != null) {
                    mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                }
                if (mediaProjection != null) {
                    startScreenProjection();
                } else {
                    callJavascript("javascript:screenProjectionStatus('3')");
                }
                return;
            }
            case 248: {
                //浮层截屏键截屏
                if (resultCode != RESULT_OK || data == null) {
                    ToastUtils.showShort("很遗憾，您拒绝了截屏权限");
                    return;
                }
                if (mediaProjectionManager != null) {
                    InteractiveWebViewActivity.mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                }
                if (mediaProjection != null) {
                    if (floatView != null) {
                        floatView.dismiss();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //在延时之后执行
                            saveScreenShotToAlbum();
                            if (floatView != null) {
                                floatView.show();
                            }
                        }
                    }, 100);
                }
                return;
            }
            case 2411:
            case 2421: {
                // For crop results UCrop.getOutput may throw on a null Intent; that is caught, and
                // with no URI a "no photo" toast is shown. A single cropped path is passed on as a
                // one-item list.
                Uri resultUri = null;
                try {
                    resultUri = UCrop.getOutput(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultUri == null) {
                    Toast.makeText(context, getString(R.string.no_selected_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> paths = new ArrayList<>();
                paths.add(resultUri.getPath());
                JsInteractiveManager.getInstance().handleSelectedImages(InteractiveWebViewActivity.this, requestCode, resultCode, paths, inputSelectCallback);
                return;
            }
            case 5000: {
                //二维码扫描结果处理
                if (resultCode == RESULT_OK && data != null) {
                    String qrCodeData = data.getStringExtra(ScanActivity.EXTRA_RESULT);
                    Logger.i(logTag, "qrcodeData = " + qrCodeData);
                    String qrData = "";
                    if (!TextUtils.isEmpty(qrCodeData)) {
                        //转义后再拼入js，避免扫码内容被当作脚本执行
                        qrData = qrCodeData.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                    }
                    callJavascript("xblQRCodeScanCallable('" + qrData + "','')");
                }
                return;
            }
            case 10401: {
                // Files from the FilePickerManager picker opened by openFileChooserWithFileTypes;
                // a cancel sends nothing.
                if (resultCode != RESULT_OK) {
                    return;
                }
                List<String> paths = FilePickerManager.INSTANCE.obtainData();
                JsInteractiveManager.getInstance().handleSelectedFile(InteractiveWebViewActivity.this, requestCode, resultCode, paths, inputSelectCallback);
                return;
            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 133: {
                //H5 input选择图片/文件或拍照
                handleInputSelectResult(requestCode, resultCode, data);
                return;
            }
            case 16: {
                //处理来自自定义相机的结果
                if (data == null || data.getExtras() == null) {
                    return;
                }
                ArrayList<String> paths = data.getExtras().getStringArrayList("retPath");
                Logger.i(logTag, "onActivityResultForHDInputSelect-->from camera retFilePaths:" + paths, false);
                if (paths == null || paths.isEmpty()) {
                    return;
                }
                JsInteractiveManager.getInstance().handleSelectedImages(InteractiveWebViewActivity.this, requestCode, resultCode, paths, inputSelectCallback);
                return;
            }
            case 17: {
                //浮层拍摄，保存图片到相册
                try {
                    if (data.getExtras() != null) {
                        String retType = data.getExtras().getString("retType");
                        ArrayList<String> paths = data.getExtras().getStringArrayList("retPath");
                        Logger.i(logTag, "onActivityResultForHDInputSelect-->from camera retType:" + retType + " ,paths:" + paths, false);
                        if (paths != null && !paths.isEmpty()) {
                            AiclassManager.getInstance().saveImageToGallery(paths.get(0));
                            ToastUtils.showShort("已保存至系统相册");
                        }
                    }
                } catch (Exception e) {

                }
                return;
            }
            case 241:
            case 242: {
                JsInteractiveManager.getInstance().handleCropRequest(InteractiveWebViewActivity.this, requestCode, resultCode, data, inputSelectCallback);
                return;
            }
            case 243: {
                // The new avatar URL from the personal-info page goes to updateUserHead.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String ret = data.getExtras().getString("retH5HeadUrl");
                    Logger.i(logTag, "android ret js H5 headUrl--->" + ret, false);
                    callJavascript("javascript:updateUserHead('" + ret + "')");
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        // The bridge is registered after super has set up the base screen; the name given here is
        // the object name scripts use.
        super.onCreateFindView(savedInstanceState);
        //初始化设置
        teachingStatus = false;
        webView.addJavascriptInterface(jsBridge, "creativeJSCallbackForOther");
    }

    /**
     * 屏幕广播或连麦邀请显示时拦截返回键
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are intercepted. While a broadcast view shows, back is swallowed.
        // While the invite dialog is visible, back goes to the dialog's own handleBack. Otherwise
        // the event passes on unchanged.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                //如果处于屏幕镜像界面，则不能返回
                if (isSvncShowing()) {
                    Logger.i(logTag, "checkIsSnvcViewShow....can not back....");
                    return true;
                }
                if (liveConnectView != null && liveConnectView.getVisibility() == View.VISIBLE) {
                    liveConnectView.handleBack();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 取消计时器
     */
    protected void cancelTeachingTimer() {
        try {
            if (teachingTimer != null) {
                Logger.i(logTag, "teachingCountDownTimer--->", true);
                teachingTimer.cancel();
                teachingTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始计时器
     */
    protected void startTeachingTimer() {
        // Cancels any running timer first so at most one 20-second reload timer exists.
        cancelTeachingTimer();
        try {
            teachingTimer = new TeachingCountDownTimer(20000L, 1000);
            teachingTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止远程屏幕广播
     */
    private void stopRemoteDesk() {
        try {
            if (heartHandler != null) {
                heartHandler.removeMessages(1);
            }
        } catch (Exception e) {

        }
        try {
            if (isSvncShowing()) {
                ((StudentSvncView) (navLayout.getChildAt(0))).finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 浮层工具条回调
     */
    private ControlCallback topToolListener = new ControlCallback() {

        @Override
        public void onCheck() {
            Logger.i(logTag, "top tool click--->screenShot", true);
            takeScreenShotFromToolbar();
        }

        @Override
        public void onSync() {
            Logger.i(logTag, "top tool click--->recorder", true);
            // Guards run in order: microphone, recorder availability, storage, an active Agora
            // anchor, a recording already running, the camera screen on top, then a broadcast
            // showing. Any failure returns, some with a toast.
            verifyMicrophonePermissions();
            verifyStoragePermissions();
            if (!micPermitted) {
                return;
            }
            if (!VoiceRecorderManager.getInstance().isRecordAvailable()) {
                return;
            }
            if (!storagePermitted) {
                return;
            }
            if (AgoraLiveManager.getInstance().hasAnchorView()) {
                Toast.makeText(context, R.string.camera_has_hd_room, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (VoiceRecorderManager.getInstance().isRecording()) {
                    Toast.makeText(context, "正在录音中", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (BaseActivity.getLastActivity() instanceof HDAiclassCameraActivity) {
                    ToastUtils.showShort("正在使用摄像头拍摄中，请结束拍摄后再录音");
                    return;
                }
                if (isSvncShowing()) {
                    ToastUtils.showShort("正在屏幕广播中，请结束后再录音");
                    return;
                }
            } catch (Exception e) {

            }
            //重置录音
            VoiceRecorderManager.getInstance().resetRecording();
            //启动录音
            String filePath = StoragePaths.RECORD_DIR_PATH + "VOICE_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".wav";
            File f = new File(filePath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            VoiceRecorderManager.getInstance().startRecording(filePath, recordFileCallback);
            voiceRecorderView = RecordTimerWindow.getInstance();
            voiceRecorderView.setListener(recorderControlListener);
            voiceRecorderView.show();
        }

        @Override
        public void onReset() {
            Logger.i(logTag, "top tool click--->camera", true);
            //检查相机和麦克风权限
            verifyMicrophonePermissions();
            // Needs microphone and camera, no Agora anchor and no class in progress. If the camera
            // activity exists but is in the background, the app is brought to the front instead of
            // opening a second camera. Request 17 saves the shot to the gallery.
            verifyCameraPermissions();
            if (!micPermitted) {
                return;
            }
            if (!cameraPermitted) {
                return;
            }
            if (AgoraLiveManager.getInstance().hasAnchorView()) {
                Toast.makeText(context, R.string.camera_has_hd_teacher, Toast.LENGTH_SHORT).show();
                return;
            }
            if (teachingStatus) {
                Toast.makeText(context, R.string.camera_has_teaching, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (BaseActivity.getLastActivity() instanceof HDAiclassCameraActivity && BaseActivity.getLastActivity().isShowing) {
                    //正在拍摄中
                    ToastUtils.showShort("已经在拍摄页面");
                    return;
                }
                if (VoiceRecorderManager.getInstance().isRecording()) {
                    ToastUtils.showShort("正在录音中，请结束录音后再拍摄");
                    return;
                }
                if (isSvncShowing()) {
                    ToastUtils.showShort("正在屏幕广播中，请结束后再拍摄");
                    return;
                }
                if (BaseActivity.getLastActivity() instanceof HDAiclassCameraActivity && BaseActivity.getLastActivity().isShowing == false) {
                    Logger.i(logTag, "top tool click--->camera，activity had in background....", true);
                    TopActivityUtils.bringAppToFront(VLibBaseApplication.getInstance());
                    return;
                }
            } catch (Exception e) {

            }
            //调起摄像头
            JsInteractiveManager.getInstance().openCameraForInput(InteractiveWebViewActivity.this, 17, "default", false, 0,
                    takeVideoHdMode, remoteProjectIp, remoteProjectPort);
        }

        @Override
        public void refresh() {
            Logger.i(logTag, "top tool click--->refresh", true);
            try {
                // Refuses to reload during co-hosting, an open camera, a recording or a broadcast,
                // or while this activity is not showing, because a reload would drop that state.
                if (AgoraLiveManager.getInstance().hasAnchorView()) {
                    ToastUtils.showShort("正在连麦中，请结束连麦后再刷新");
                    return;
                }
                if (BaseActivity.getLastActivity() instanceof HDAiclassCameraActivity && BaseActivity.getLastActivity().isShowing) {
                    //正在拍摄中
                    ToastUtils.showShort("正在拍摄中，请结束拍摄后再刷新");
                    return;
                }
                if (VoiceRecorderManager.getInstance().isRecording()) {
                    ToastUtils.showShort("正在录音中，请结束录音后再刷新");
                    return;
                }
                if (isSvncShowing()) {
                    ToastUtils.showShort("正在屏幕广播中，请结束后再刷新");
                    return;
                }
                if (!isShowing) {
                    ToastUtils.showShort("请返回到应用后再刷新");
                    return;
                }
            } catch (Exception e) {

            }
            try {
                if (!isFinishing() && webView != null) {
                    webView.reload();
                }
            } catch (Exception e) {
                Logger.i(logTag, "top tool click--->refresh exception...." + e.getLocalizedMessage(), true);
            }
        }
    };

    /**
     * 录音计时窗口的控制回调
     */
    private LifecycleCallback recorderControlListener = new LifecycleCallback() {

        @Override
        public void onCancel() {
            if (voiceRecorderView != null) {
                voiceRecorderView.dismiss();
            }
            VoiceRecorderManager.getInstance().cancelRecording();
            ToastUtils.showShort("已取消录音");
        }

        @Override
        public void onPause() {
            VoiceRecorderManager.getInstance().pauseRecording();
        }

        @Override
        public void onResume() {
            VoiceRecorderManager.getInstance().resumeRecording();
        }

        @Override
        public void onStop() {
            if (voiceRecorderView != null) {
                voiceRecorderView.dismiss();
            }
            VoiceRecorderManager.getInstance().stopRecording();
        }
    };

    /**
     * 隐藏，避免窗口泄露
     */
    private void hideFloatViews() {
        try {
            if ((activity instanceof MainActivity)) {
                if (floatView != null) {
                    floatView.dismiss();
                }
                if (voiceRecorderView != null) {
                    voiceRecorderView.dismiss();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 浮层录音的回调
     */
    private RecordCallback recordFileCallback = new RecordCallback() {

        @Override
        public void onAudioData(byte[] data, int size) {

        }

        @Override
        public void onRecordStart(String filePathCallback) {

        }

        @Override
        public void onRecordCancelled(String filePathCallback) {
            //删除录音文件
            try {
                if (FileOperateUtil.isFileExist(filePathCallback)) {
                    FileOperateUtil.delFile(filePathCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRecordFinished(String filePathCallback, boolean fileExist) {
            File file = new File(filePathCallback);
            if (!fileExist || !file.exists()) {
                //录音文件保存失败
                ToastUtils.showShort("录音文件保存失败");
                return;
            }
            JsInteractiveManager.getInstance().changeFilePath(filePathCallback, null, null, true);
            ToastUtils.showShort("已保存至\"我的平板/AIketang/zuopin\"");
        }
    };

    /**
     * 记录已获得的权限
     *
     * @param permissionType
     */
    @Override
    public void onPermissionAllowed(int permissionType) {
        // Permission type 1 is storage, 3 camera and 6 microphone; other types change no flag
        // here.
        super.onPermissionAllowed(permissionType);
        if (permissionType == 1) {
            storagePermitted = true;
        } else if (permissionType == 3) {
            cameraPermitted = true;
        } else if (permissionType == 6) {
            micPermitted = true;
        }
    }

    /**
     * 开启锁屏计时
     */
    private void startLockTimer() {
        cancelLockTimer();
        long delayMillis = 0l;
        try {
            //读取参数
            if (AiclassManager.getInstance().getLoginInfo() != null
                    && AiclassManager.getInstance().getLoginInfo().getAiclassAppidInfo() != null
                    && AiclassManager.getInstance().getLoginInfo().getAiclassAppidInfo().getLockDuration() != null) {
                String lockDuration = AiclassManager.getInstance().getLoginInfo().getAiclassAppidInfo().getLockDuration();
                Logger.i(logTag, "startLockTimer lockDuration--->" + lockDuration, true);
                delayMillis = Long.valueOf(lockDuration) * 60L * 1000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            delayMillis = 0l;
        }
        if (delayMillis <= 0) {
            delayMillis = 60 * 60 * 1000;
        }
        try {
            lockTimer = new LockCountDownTimer(delayMillis, 1000);
            lockTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消计时器
     */
    private void cancelLockTimer() {
        try {
            if (lockTimer != null) {
                Logger.i(logTag, "endLockTimer--->", true);
                lockTimer.cancel();
                lockTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置文件控件操作
     */
    private void resetInputUploadFiles() {
        Logger.i(logTag, "native call resetInputUploadFiles--->");
        if (filePathCallback != null) {
            try {
                //防止JS没有回调
                filePathCallback.onReceiveValue(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                filePathCallback = null;
            }
        }
    }

    /**
     * 告诉邀请者具体的应答
     *
     * @param ret
     */
    private void notifyInviteAnchor(String ret) {
        callJavascript("javascript:inviteAgoraLiveAnchorBack('" + ret + "')");
    }

    /**
     * 重新登录并加载主页
     */
    public void webReloadLogin() {
        AiclassUserLoginInfo loginInfo = AiclassManager.getInstance().getLoginInfo();
        if (loginInfo == null || StringUtil.isNull(loginInfo.getUserName()) || StringUtil.isNull(loginInfo.getPassword())) {
            Logger.i(logTag, "webReloadLogin--->username or pwd is null", true);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(VLibBaseApplication.getInstance())) {
            ToastUtils.showShort(R.string.no_network);
            return;
        }
        showProgress2();
        AiclassManager.getInstance().startLogin(loginInfo.getUserName(), loginInfo.getPassword(), loginInfo.getSelectUserId(), new UserLoginCallback() {
            @Override
            public void onResult(int code, Integer errorCode, String msg, Object data) {
                // onResult is the failure path: it only hides the progress and logs the code.
                dismissProgress2();
                Logger.i(logTag, "webReloadLogin--->processAiclassLogin onFailed code = " + code + ", msg = " + msg, true);
            }

            @Override
            public void onUserLogin(final AiclassUserLoginInfo info) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                lastReloadTime = System.currentTimeMillis();
                                Intent intent = AiclassManager.getInstance().createX5Intent(InteractiveWebViewActivity.this, info);
                                if (intent != null) {
                                    mainUrl = AiclassManager.getInstance().parseWebMainUrl(intent);
                                    Logger.i(logTag, "webReloadLogin reload mainUrl-->" + mainUrl, true);
                                    webView.loadUrl(mainUrl);
                                } else {
                                    Logger.i(logTag, "webReloadLogin--->intent params is null", true);
                                }
                            } catch (Exception e) {
                                Logger.i(logTag, "webReloadLogin--->exception...." + e.getLocalizedMessage(), true);
                            }
                        }
                    });
                }
                // The progress is hidden even if the activity is finishing and the reload was
                // skipped.
                dismissProgress2();
            }
        });
    }

    @Override
    public void onResume() {
        // The MainActivity instance rebinds its own floatView; other instances take over the
        // shared FloatMenuWindow, so toolbar taps act on whichever screen resumed last.
        super.onResume();
        YXLiveManager.getInstance().resumePlayer();
        try {
            if ((this instanceof MainActivity)) {
                if (floatView != null) {
                    floatView.setCallback(topToolListener);
                }
                return;
            }
            FloatMenuWindow windowIns = FloatMenuWindow.getInstance();
            if (windowIns != null) {
                windowIns.setCallback(topToolListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the live player when the screen is no longer visible; onResume resumes it.
        YXLiveManager.getInstance().stopPlayer();
    }

    /**
     * 显示浮层
     */
    protected void showFloatView() {
        // Takes the window from getInstance(), wires the toolbar callbacks and shows it; failures
        // are swallowed.
        try {
            floatView = FloatMenuWindow.getInstance();
            floatView.setCallback(topToolListener);
            floatView.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Releases in order: both timers, Agora, the live player, projection, broadcast, recording
        // and the floating windows. Heartbeat message 1 is removed and the handler nulled last.
        super.onDestroy();
        cancelLockTimer();
        //取消计时器
        cancelTeachingTimer();
        //释放连麦资源
        AgoraLiveManager.getInstance().releaseAndLeave();
        //释放播放器
        YXLiveManager.getInstance().stopLive();
        //结束投影
        ProjectionUtil.stopProjection(this);
        //释放镜像
        stopRemoteDesk();
        //释放录音
        VoiceRecorderManager.getInstance().resetRecording();
        //释放窗口
        hideFloatViews();
        //清除定时器
        if (heartHandler != null) {
            heartHandler.removeMessages(1);
            heartHandler = null;
        }
    }

    /**
     * 上课计时结束后重新加载页面
     */
    private void reloadAfterTeachingTimeout() {
        // Reloads and then re-arms the 20-second timer, continuing the loop started by
        // listenCourseStart.
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
                //开启一次计时
                startTeachingTimer();
            }
        });
    }

    /**
     * 锁屏计时结束后解锁平板
     */
    private void unlockPad() {
        // Tells the page the lock ended through xblPadUnLock, then re-enables system navigation.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //恢复解锁状态
                callJavascript("javascript:xblPadUnLock()");
                //调用解锁api
                ThirdPartyMdmManager.getInstance().controlSysNavTools(InteractiveWebViewActivity.this, false);
            }
        });
    }

    /**
     * 处理编辑完成后的结果
     *
     * @param filePath
     */
    private void processDocEditSubmit(String filePath) {
        try {
            if (StringUtils.isEmpty(filePath) || !FileOperateUtil.isFileExist(filePath)) {
                resetInputUploadFiles();
                return;
            }
            File f = new File(filePath);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "cn.com.obretec.smartedu.aiclass.FileProvider", f);
            } else {
                uri = Uri.fromFile(f);
            }
            if (uri == null || filePathCallback == null) {
                resetInputUploadFiles();
                return;
            }
            //回传uri句柄
            filePathCallback.onReceiveValue(new Uri[]{uri});
            filePathCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(logTag, "processInputDocEditSubmit exception...." + e.getLocalizedMessage());
            resetInputUploadFiles();
        }
    }

    /**
     * 处理图片、文件结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleInputSelectResult(int requestCode, int resultCode, Intent data) {
        Logger.i(logTag, "onActivityResultForHDInputSelect--->requestCode:" + requestCode + " ,resultCode:" + resultCode);
        try {
            if (data == null || resultCode != RESULT_OK) {
                if (requestCode == 133) {
                    systemPickerCancelled = true;
                }
                resetInputUploadFiles();
                return;
            }
            Uri[] results = null;
            if (requestCode == 12 || requestCode == 14) {
                List<String> paths = Matisse.obtainPathResult(data);
                //进行fileProvider处理
                results = JsInteractiveManager.getInstance().getFileProviderUris(InteractiveWebViewActivity.this, paths, null);
            } else if (requestCode == 11 || requestCode == 133) {
                //系统选择文件，标记系统选择已返回
                if (requestCode == 133) {
                    systemPickerCancelled = true;
                }
                // Below API 21 only the single getData() URI is used; from 21 on FileChooserUtil
                // may return several.
                if (Build.VERSION.SDK_INT < 21) {
                    results = new Uri[]{data.getData()};
                } else {
                    Uri[] selectedImages = FileChooserUtil.getSelectedUris(InteractiveWebViewActivity.this, data);
                    //进行fileProvider处理
                    results = JsInteractiveManager.getInstance().getFileProviderUris(InteractiveWebViewActivity.this, null, selectedImages);
                }
            } else if (requestCode == 13) {
                List<String> imgList = FilePickerManager.INSTANCE.obtainData();
                results = JsInteractiveManager.getInstance().getFileProviderUris(InteractiveWebViewActivity.this, imgList, null);
            } else if (requestCode == 15 && data.getExtras() != null) {
                //相机拍照
                String retType = data.getExtras().getString("retType");
                String retAction = data.getExtras().getString("retAction");
                ArrayList<String> paths = data.getExtras().getStringArrayList("retPath");
                Logger.i(logTag, "onActivityResultForHDInputSelect-->from camera retType:" + retType + " ,retAction:" + retAction + " ,paths:" + paths, false);
                if (paths != null && !paths.isEmpty()) {
                    results = JsInteractiveManager.getInstance().getFileProviderUris(InteractiveWebViewActivity.this, paths, null);
                    // Only a single photo becomes cachePath, so changeCacheFilePath acts on the
                    // latest lone capture.
                    if (paths.size() == 1) {
                        cachePath = paths.get(0);
                    }
                }
                //通知js动作
                if (results != null && results.length > 0 && !StringUtils.isEmpty(retAction)) {
                    callJavascript("javascript:aiclassCameraPicAction('" + retAction + "')");
                }
            }
            //回复给H5
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
            Logger.i(logTag, "onActivityResultForHDInputSelect-->finish....", false);
        } catch (Exception e) {
            e.printStackTrace();
            resetInputUploadFiles();
        }
    }

    /**
     * 监听课程开始了
     */
    private void listenCourseStart() {
        // Connects the room websocket and, on each course start, sends the course, room and class
        // ids to xblStudentStartTeach and arms the 20-second reload timer.
        AiclassManager.getInstance().processStuRoomWsConnect();
        WsManager.getInstance().setCallback(new CourseCallback() {
            @Override
            public void onCallStudent(final RoomWsMsg.CourseInfo course) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callJavascript("javascript:xblStudentStartTeach('" + course.getCourseId() + "','" + course.getRoomId() + "','" + course.getClassId() + "')");
                            //上课了开启计时器
                            startTeachingTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 调起摄像头
     *
     * @param from
     * @param takeVideo
     * @param mode
     */
    private void openCameraWithType(String from, boolean takeVideo, int mode) {
        JsInteractiveManager.getInstance().openCameraForInput(InteractiveWebViewActivity.this, 15, from, takeVideo, mode,
                takeVideoHdMode, remoteProjectIp, remoteProjectPort);
    }

    /**
     * 调用OFFice文档
     */
    private void openOfficeFileEdit(final String url, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            //开始调用文档编辑
            int openRet = AiclassManager.getInstance().openOfficeFile(InteractiveWebViewActivity.this, file.getPath(), new StringCallback() {
                @Override
                public void onResult(String value) {
                    TopActivityUtils.bringAppToFront(InteractiveWebViewActivity.this);
                    if (!StringUtils.isEmpty(value)) {
                        processDocEditSubmit(value);
                    }
                }
            });
            Logger.i(logTag, "openOfficeFileEdit openRet---->" + openRet);
            if (openRet == 1) {
                callJavascript("javascript:openOfficeEditBack('1','" + filePath + "')");
            } else {
                callJavascript("javascript:openOfficeEditBack('0','-1')");
                resetInputUploadFiles();
            }
        } else {
            ToastUtils.showShort("文件不存在");
            resetInputUploadFiles();
        }
    }

    /**
     * 打开文件管理器，超时未打开则改用内部文件选择
     *
     * @param requestCode
     * @param acceptTypes
     * @param maxCount
     */
    public void processHDInputSelect(final int requestCode, final String[] acceptTypes, final int maxCount) {
        try {
            systemPickerCancelled = false;
            JsInteractiveManager.getInstance().selectAnyFile(InteractiveWebViewActivity.this, 133, acceptTypes, maxCount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing && !isFinishing()) {
                        Logger.i(logTag, "processHDInputSelectFiles--->with system over time--->open inner...", true);
                        if (systemPickerCancelled) {
                            Logger.i(logTag, "processHDInputSelectFiles--->last input select had back...", true);
                            return;
                        }
                        //打开自定义文件选择窗口
                        JsInteractiveManager.getInstance().selectFiles(InteractiveWebViewActivity.this, requestCode, acceptTypes, maxCount);
                    } else {
                        Logger.i(logTag, "processHDInputSelectFiles--->open system success...", true);
                    }
                }
            }, 1000);
        }
    }

    /**
     * H5的选择文件逻辑
     *
     * @param fileChooserParams
     */
    @Override
    protected void openFileChooser2(WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooserParams == null) {
            Logger.i(logTag, "processHDFileChooser--->fileChooserParams is null.", true);
            resetInputUploadFiles();
            return;
        }
        verifyStoragePermissions();
        if (!storagePermitted) {
            Logger.i(logTag, "processHDFileChooser--->no storage permission.", true);
            resetInputUploadFiles();
            return;
        }
        try {
            String[] webAcceptTypes = fileChooserParams.getAcceptTypes();
            long timeDelay = System.currentTimeMillis() - acceptTypesTime;
            Logger.i(logTag, "processHDFileChooser--->hdInputAcceptTypes:" + acceptTypes + " ,timeDelay:" + timeDelay, true);
            String[] realTypes = webAcceptTypes;
            int hdMaxCount = 10;
            if (!StringUtils.isEmpty(acceptTypes) && timeDelay <= 3000) {
                //处理由js接口设置的类型
                String[] appActionTypes = acceptTypes.split(",");
                if (appActionTypes != null && appActionTypes.length > 0) {
                    realTypes = appActionTypes;
                }
                //传递入参
                if (maxSelectCount > 0 && maxSelectCount <= 10) {
                    hdMaxCount = maxSelectCount;
                }
            }
            //为空,使用平板上传的方式
            if (realTypes == null || realTypes.length == 0) {
                Logger.i(logTag, "processHDFileChooser--->acceptTypes is null....", true);
                processHDInputSelect(13, null, hdMaxCount);
                return;
            }

            Logger.i(logTag, "processHDFileChooser--->before acceptTypes--->" + Arrays.asList(realTypes), true);
            String[] newTypes = new String[realTypes.length];
            for (int i = 0; i < realTypes.length; i++) {
                String s = realTypes[i];
                try {
                    if (s != null && s.indexOf(".") != -1) {
                        s = s.substring(s.indexOf(".") + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newTypes[i] = s;
            }

            Logger.i(logTag, "processHDFileChooser--->after acceptTypes--->" + Arrays.asList(newTypes), true);
            if (newTypes.length == 1) {
                if ("png".equals(newTypes[0].trim().toLowerCase()) || ".png".equals(newTypes[0].trim().toLowerCase())) {
                    JsInteractiveManager.getInstance().selectImage(InteractiveWebViewActivity.this, 12, hdMaxCount);
                } else if ("mp4".equals(newTypes[0].trim().toLowerCase()) || ".mp4".equals(newTypes[0].trim().toLowerCase()) || "video/*".equals(newTypes[0].trim().toLowerCase())) {
                    JsInteractiveManager.getInstance().selectVideo(InteractiveWebViewActivity.this, 14, hdMaxCount);
                } else if ("camera1".equals(newTypes[0].trim().toLowerCase()) || ".camera1".equals(newTypes[0].trim().toLowerCase())
                        || "camera2".equals(newTypes[0].trim().toLowerCase()) || ".camera2".equals(newTypes[0].trim().toLowerCase())
                        || "camera1crop".equals(newTypes[0].trim().toLowerCase()) || ".camera1crop".equals(newTypes[0].trim().toLowerCase())
                        || "camera".equals(newTypes[0].trim().toLowerCase()) || ".camera".equals(newTypes[0].trim().toLowerCase())
                        || "camera1smart".equals(newTypes[0].trim().toLowerCase()) || ".camera1smart".equals(newTypes[0].trim().toLowerCase())
                        || "remote".equals(newTypes[0].trim().toLowerCase()) || ".remote".equals(newTypes[0].trim().toLowerCase())) {
                    //调起摄像头前检查权限
                    verifyMicrophonePermissions();
                    verifyCameraPermissions();
                    if (!micPermitted) {
                        resetInputUploadFiles();
                        return;
                    }
                    if (!cameraPermitted) {
                        resetInputUploadFiles();
                        return;
                    }
                    if (AgoraLiveManager.getInstance().hasAnchorView()) {
                        Toast.makeText(context, R.string.camera_has_hd_teacher, Toast.LENGTH_SHORT).show();
                        resetInputUploadFiles();
                        return;
                    }
                    // The activity's requested orientation is passed as the camera mode.
                    int modeType = getRequestedOrientation();
                    if ("remote".equals(newTypes[0].trim().toLowerCase()) || ".remote".equals(newTypes[0].trim().toLowerCase())) {
                        // The "remote" camera also registers reportClickCallback, which forwards
                        // click status codes to hdAiclassClickReport.
                        AiclassManager.getInstance().setHostListener(reportClickCallback);
                        openCameraWithType("remote", false, modeType);
                    } else if ("camera1".equals(newTypes[0].trim().toLowerCase()) || ".camera1".equals(newTypes[0].trim().toLowerCase())) {
                        openCameraWithType("camera1", false, modeType);
                    } else if ("camera2".equals(newTypes[0].trim().toLowerCase()) || ".camera2".equals(newTypes[0].trim().toLowerCase())) {
                        openCameraWithType("camera2", false, modeType);
                    } else if ("camera1crop".equals(newTypes[0].trim().toLowerCase()) || ".camera1crop".equals(newTypes[0].trim().toLowerCase())) {
                        openCameraWithType("camera1crop", true, modeType);
                    } else if ("camera1smart".equals(newTypes[0].trim().toLowerCase()) || ".camera1smart".equals(newTypes[0].trim().toLowerCase())) {
                        openCameraWithType("camera1smart", true, modeType);
                    } else {
                        openCameraWithType("default", false, modeType);
                    }
                } else if ("vrocstop".equals(newTypes[0].trim().toLowerCase()) || ".vrocstop".equals(newTypes[0].trim().toLowerCase())) {
                    // Only stops the recorder; the pending input is resolved later when
                    // voiceRecordCallback delivers the file or releases it.
                    VoiceRecorderManager.getInstance().stopRecording();
                } else if ("vrocstart".equals(newTypes[0].trim().toLowerCase()) || ".vrocstart".equals(newTypes[0].trim().toLowerCase())) {
                    // Passing true makes startVoiceRecord release the input if recording cannot
                    // start.
                    startVoiceRecord(true);
                } else if ("editsubmit".equals(newTypes[0].trim().toLowerCase()) || ".editsubmit".equals(newTypes[0].trim().toLowerCase())) {
                } else {
                    // A blank single type opens the general picker with no type filter.
                    if ("".equals(newTypes[0].trim())) {
                        processHDInputSelect(13, null, hdMaxCount);
                    } else {
                        processHDInputSelect(13, newTypes, hdMaxCount);
                    }
                }
            } else if (newTypes.length == 2) {
                //如果传递了两个类型
                boolean isImgOrVideo = true;
                for (String s : Arrays.asList(newTypes)) {
                    if (!(("png".equals(s.trim().toLowerCase()) || ".png".equals(s.trim().toLowerCase())) ||
                            ("mp4".equals(s.trim().toLowerCase()) || ".mp4".equals(s.trim().toLowerCase())))) {
                        isImgOrVideo = false;
                        break;
                    }
                }
                if (isImgOrVideo) {
                    JsInteractiveManager.getInstance().selectImageAndVideo(InteractiveWebViewActivity.this, 14, hdMaxCount);
                } else {
                    processHDInputSelect(13, newTypes, hdMaxCount);
                }
            } else {
                processHDInputSelect(13, newTypes, hdMaxCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(logTag, "processHDFileChooser--->exception...." + e.getLocalizedMessage());
            resetInputUploadFiles();
        }
    }

    /**
     * 开始录音，此处不是录屏
     */
    private void startVoiceRecord(boolean isInsideFileChoose) {
        verifyMicrophonePermissions();
        verifyStoragePermissions();
        if (!micPermitted) {
            sendVoiceRecorderResult("1");
            if (isInsideFileChoose) {
                resetInputUploadFiles();
            }
            return;
        }
        if (!VoiceRecorderManager.getInstance().isRecordAvailable()) {
            Toast.makeText(context, R.string.no_record_permit, Toast.LENGTH_SHORT).show();
            sendVoiceRecorderResult("1");
            if (isInsideFileChoose) {
                resetInputUploadFiles();
            }
            return;
        }
        if (!storagePermitted) {
            sendVoiceRecorderResult("1");
            if (isInsideFileChoose) {
                resetInputUploadFiles();
            }
            return;
        }
        if (AgoraLiveManager.getInstance().hasAnchorView()) {
            Toast.makeText(context, R.string.camera_has_hd_room, Toast.LENGTH_SHORT).show();
            sendVoiceRecorderResult("1");
            if (isInsideFileChoose) {
                resetInputUploadFiles();
            }
            return;
        }
        //重置录音
        VoiceRecorderManager.getInstance().resetRecording();
        //启动录音
        String filePath = StoragePaths.RECORD_DIR_PATH + "VOICE_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".wav";
        File f = new File(filePath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        VoiceRecorderManager.getInstance().startRecording(filePath, voiceRecordCallback);
    }

    private StatusCallback reportClickCallback = new StatusCallback() {
        @Override
        public void onStatus(int status) {
            Logger.i(logTag, "reportClick--->type:" + status, false);
            callJavascript("javascript:hdAiclassClickReport('" + status + "')");
        }
    };

    /**
     * Shared by the JsInteractiveManager result handlers. Start and complete show and hide the
     * progress indicator, success passes the handler's ready-made JS string to callJavascript, and
     * errors show a toast only when there is a message.
     */
    private RequestCallback inputSelectCallback = new RequestCallback() {

        @Override
        public void onStart() {
            try {
                showProgress2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            try {
                dismissProgress2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(String jsonString) {
            callJavascript(jsonString);
        }

        @Override
        public void onError(Integer code, String message, Exception e) {
            if (!StringUtils.isEmpty(message)) {
                showToastTip(message);
            }
        }
    };
}
