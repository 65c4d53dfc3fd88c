/*
 * Runs a full-screen camera screen that takes a photo or records a video, lets the user review it,
 * and sends the chosen file path(s) back to the caller with setResult before finishing. Launch
 * extras read in readLaunchArguments set the request type, orientation, crop flag and HD flag. A
 * "remote" request also streams the preview to a given address and port, and it gathers up to
 * eight taken or album-picked photos as thumbnails. Clicks go through one listener, delayed and
 * repeated steps are posted as messages to uiHandler, and camera, streaming and playback events
 * arrive through callbacks. Shared fields such as isVideoMode, isRecording, captureBitmap,
 * videoSavePath and cameraProjectActive carry state between these paths, and every result the
 * screen sends back goes through returnResult.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.callback.SwitchCallback;
import cn.com.obretec.smartedu.aiclass.callback.TextCallback;
import cn.com.obretec.smartedu.aiclass.util.BitmapFileManager;
import cn.com.obretec.smartedu.aiclass.util.FrameBitmapDecoder;
import cn.com.obretec.smartedu.aiclass.util.MatisseHelper;
import cn.com.obretec.smartedu.aiclass.util.RotationUtil;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.view.AiclassCameraPreview;
import cn.com.obretec.smartedu.aiclass.view.PreviewLifecycleHelper;
import cn.com.obretec.smartedu.aiclass.view.ZoomImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseHandler;
import com.v.service.lib.base.utils.FileOperateUtil;
import com.v.service.lib.base.utils.StringUtil;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.CropImageView;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 该页面用于处理相机拍照和录像视频逻辑（包括远程推送相机摄像）
 */
public class HDAiclassCameraActivity extends AiclassBaseActivity {
    /**
     * Log tag used by every Logger and Log call in this activity.
     */
    private static final String TAG_CAMERA = "HDAiclassCamereActivity";

    /**
     * Request code passed to the Matisse picker and checked again in onActivityResult to recognise
     * album results.
     */
    private static final int REQ_IMAGE_ALBUM = 100;

    /**
     * Message codes handled by uiHandler. This one reposts itself every 300 ms while the video is
     * playing, which refreshes the time text and the seek bar.
     */
    private static final int MSG_UPDATE_PLAYER = 1001;
    /**
     * Posted 100 ms after a thumbnail is added, so the horizontal scroll happens after the new
     * child is laid out.
     */
    private static final int MSG_UPDATE_STATUS_UI = 1002;
    private static final int MSG_CAMERA_PROJECT_INIT = 1003;
    /**
     * Shares one handler case with MSG_CAMERA_PROJECT_INIT, which rebuilds the controls from
     * cameraProjectActive.
     */
    private static final int MSG_CAMERA_PROJECT_CANCEL = 1004;
    /**
     * Returns an empty PIC result after streaming is stopped from the cancel path.
     */
    private static final int MSG_CAMERA_NOT_PREVIEW = 1005;
    private static final int MSG_SET_AUTO_FOCUS = 1006;
    /**
     * Timeout sent 10 s after the stream reports it is prepared, and removed when the stream
     * reports its command result.
     */
    private static final int MSG_CAMERA_PROJECT_CONNECT = 1007;
    /**
     * Shares one handler case with MSG_CAMERA_PROJECT; both poll until the camera is open and then
     * start streaming.
     */
    private static final int MSG_REMOTE_CHECKED = 1008;
    private static final int MSG_STOP_UPDATA_PLAYER = 1009;
    private static final int MSG_CAMERA_PROJECT = 1010;

    private RelativeLayout previewContainer;
    /**
     * Owns the camera, the recording and the streaming; photo results come back through
     * cameraStatusListener.
     */
    private AiclassCameraPreview cameraPreview;                  //用于预览相机拍摄内容的组件

    private RelativeLayout portraitControlBar;
    private LinearLayout videoModeButton;                  //点击切换录像模式按钮
    private TextView videoModeLabel;
    private TextView videoModeText;
    private LinearLayout cameraModeSwitch;
    private TextView portraitTipTitle;              //提示标题
    private TextView portraitTipSubtitle;           //提示副标题
    private LinearLayout photoModeButton;                  //点击切换拍照模式按钮
    private TextView photoModeLabel;
    private TextView photoModeText;
    private ImageView portraitRecordButton;                 //拍照或录像按钮
    private ImageView portraitCaptureButton;
    private LinearLayout portraitCaptureBar;               //点击切换前后摄像头
    private RelativeLayout captureResultPanel;        //显示图片截图界面的容器
    private LinearLayout captureImageContainer;           //用于添加待显示的截图组件
    private ZoomImageView zoomImageView;                 //缩放图片组件
    private ImageView cancelButton;
    private ImageView portraitConfirmButton;                //确认截图
    private RelativeLayout videoContainer;            //显示视频预览的布局容器
    private ImageView retakeImageButton;                    //重新拍摄按钮
    private VideoView videoPlayer;                         //显示视频预览的组件
    private ImageView playPauseButton;                    //暂停播放按钮
    private TextView playbackTimeText;                  //预览视频时长显示
    private TextView retakeTextButton;                  //重新拍摄按钮
    private TextView confirmTextButton;                 //确认按钮
    private SeekBar playbackSeekBar;                       //视频播放进度控制
    private LinearLayout videoControlBar;
    private ImageView recordAnimView;                    //录像时闪烁的组件
    private Chronometer recordChronometer;                  //用于录像并显示时间的组件
    private TextView recordDurationText;                //显示录像时长的组件
    private LinearLayout albumPickerBar;                   //点击该按钮唤起相册选择照片组件
    private LinearLayout remoteControlBar;                //连接远程相机的组件
    private RelativeLayout thumbnailBar;                 //显示缩略图的组件
    private HorizontalScrollView thumbnailScroll;                //需要显示的缩略图容器
    private LinearLayout thumbnailLayout;                  //用于添加缩略的组件
    private TextView remoteTransferText;
    private TextView pushTransferText;
    private LinearLayout remoteLoadingBar;                //点击取消连接远程相机的组件
    private RelativeLayout landscapeControlBar;
    private ImageView landscapeRecordButton;
    private LinearLayout bottomBar;
    private LinearLayout landscapeCaptureBar;
    private ImageView landscapeConfirmButton;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    private LinearLayout landscapeTimerBar;                //录像模式下显示录制时长
    private ImageView landscapeStopIcon;
    private Chronometer landscapeChronometer;               //录像显示录像时长
    private TextView landscapeDurationText;
    private TextView recordLabel;
    private TextView landscapeTipText;
    private TextView landscapeModeText;

    private RelativeLayout portraitSmartPanel;
    private RelativeLayout landscapeSmartPanel;

    // 相机模块参数
    private String requestType = null;               //启动相机的请求方式
    /**
     * Filled only for a "remote" request; otherwise it is null and the port is -1. The streaming
     * code treats that pair as "no target".
     */
    private String remoteIp;               //远程推送的IP地址
    private int remotePort;             //远程推送的通信端口

    private boolean isVideoMode = false;                     //是否是录制视频
    private boolean isRecording = false;                       //录像模式下，是否正在录像
    /**
     * 300 seconds. It is handed to the preview, it sets the auto-stop delay of the record timer,
     * and it is shown as the "/05:00" limit label.
     */
    private int videoRecordSeconds = 5 * 60;    //拍摄视频录像最长时间，默认是五分钟
    /**
     * A new Timer and task are created for each recording, because a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer recordTimer = null;             //处理录像超时定时器
    private RecordTimeoutTask recordTimerTask = null; //处理录像超时的任务

    /**
     * Built when recording starts, as captureDir plus VID_ and a timestamp with .mp4. It is set to
     * null when startRecording fails or the recording is discarded, so confirm or cancel never
     * returns a deleted file.
     */
    private String videoSavePath;               //录像文件保存地址
    /**
     * Holds the decoded and rotated photo until it is confirmed, saved or discarded. Discard paths
     * recycle it and then set it to null.
     */
    private Bitmap captureBitmap;               //用于保存拍照获取的图像（经过旋转处理）
    /**
     * Sent back as "retAction". It stays null unless a remote path sets VIDEO_PUSH, PIC_PUSH or
     * PIC_REMOTE.
     */
    private String returnAction = null;              //返回状态：VIDEO_PUSH PIC_PUSH PIC_REMOTE
    /**
     * Only "1" turns on the preview's HD mode; an empty extra falls back to "0".
     */
    private String hdMode = "0";
    /**
     * Counts camera-open polls in the MSG_REMOTE_CHECKED case. It is reset on success, on giving
     * up, and on cancel.
     */
    private int timeoutCounter = 0;

    /**
     * Position in ms that the next play tap should seek to. A value above 0 resumes by seeking; 0
     * is set when playback starts, and -1 is set after completion or an error, so the next play
     * tap restarts from the beginning.
     */
    private int seekPosition = -1;               //视频跳转位置
    /**
     * High-water mark for the progress display. Positions behind it are ignored, and a seek sets
     * it to the seek target.
     */
    private int lastPlaybackPosition = 0;               //上次视频播放的时间戳
    private boolean cropEnabled = false;               //拍摄后是否裁剪图片
    /**
     * Value taken from the reqOrientation extra and passed to setRequestedOrientation. Everywhere
     * in the code, 1 selects the landscape* controls and any other value selects the portrait*
     * ones.
     */
    private int orientation = 0;

    /**
     * Set by savePhotoCapture. The crop rotation uses these to switch the aspect ratio when the
     * image is turned 90 degrees.
     */
    private int originBitmapWidth;               //原始图片的宽度（拍照）
    private int originBitmapHeight;              //原始图片的高度（拍照）

    /**
     * Non-null only after createCropView finishes without an exception. When it is null,
     * cropAndReturn returns an empty result and rotation falls back to rotating captureBitmap.
     */
    private GestureCropImageView cropImageView;

    private PreviewLifecycleHelper previewLifecycleHelper;

    /**
     * Created as a CopyOnWriteArrayList only for a "remote" request; other request types leave it
     * null. Its order matches the child order of thumbnailLayout.
     */
    private List<String> selectedImagePaths;       //用于存储已选照片列表路径
    /**
     * True while the stream is believed to be live. It is set from the stream's command result and
     * cleared on failure, on disconnect or on cancel.
     */
    private boolean cameraProjectActive;        //是否处于推送相机状态

    /**
     * 按钮事件监听处理类
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each view id maps to one action. Portrait and landscape buttons with the same role
            // share a case, so both layouts behave the same.
            int resId = v.getId();
            switch (resId) {
                case R.id.akv_camera_btn_record_mode_portrait:
                case R.id.akv_camera_btn_rec_mode_txt_landscape: {
                    //切换到录制视频模式
                    isVideoMode = true;
                    refreshModeUi();
                    break;
                }
                case R.id.akv_camera_btn_photo_mode_portrait:
                case R.id.akv_camera_btn_rec_text_landscape: {
                    //切换到拍摄照片模式
                    isVideoMode = false;
                    refreshModeUi();
                    break;
                }
                case R.id.akv_camera_layout_shutter:
                case R.id.akv_camera_btn_switch_rec: {                                    //切换摄像头
                    // Used by both the portrait and landscape switch bars.
                    cameraPreview.switchCamera();
                    break;
                }
                case R.id.akv_camera_btn_shutter: {
                    onShutterClicked();
                    break;
                }
                case R.id.akv_camera_btn_shutter_rec:
                case R.id.akv_camera_btn_rec_landscape: {                                     //拍照或录像按钮事件监听
                    // In video mode, the same button starts or stops recording; the photo-limit
                    // check below applies only to photo mode.
                    if (isVideoMode) {
                        toggleVideoRecording();
                        break;
                    }
                    // A remote session holds at most 8 photos, counting both shots and album
                    // picks. At the limit, a toast is shown and the method returns without taking
                    // a photo.
                    if ("remote".equals(requestType) && selectedImagePaths != null && selectedImagePaths.size() >= 8) {
                        showToastTip(getResources().getString(R.string.akc_snapshot_img_maxchoose_tip_txt));
                        return;
                    }
                    // The capture is asynchronous; the JPEG data arrives later in
                    // cameraStatusListener.onPictureTaken2.
                    cameraPreview.takePhoto();
                    break;
                }
                case R.id.akv_camera_btn_cancel:
                case R.id.akv_camera_btn_camera:
                case R.id.akv_camera_btn_retake_camera: {                                                //重新拍摄
                    // Retake. In video mode it hides the player, restores the capture controls for
                    // the current orientation, and deletes the recorded file. In photo mode it
                    // discards the bitmap preview.
                    if (isVideoMode) {
                        videoPlayer.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.GONE);
                        playbackTimeText.setText("00:00/00:00");

                        if (orientation == 1) {
                            landscapeControlBar.setVisibility(View.VISIBLE);
                            portraitControlBar.setVisibility(View.INVISIBLE);
                            portraitCaptureBar.setVisibility(View.INVISIBLE);
                        } else {
                            portraitControlBar.setVisibility(View.VISIBLE);
                            landscapeControlBar.setVisibility(View.INVISIBLE);
                            portraitCaptureBar.setVisibility(View.VISIBLE);
                        }

                        if ("remote".equals(requestType)) {
                            remoteControlBar.setVisibility(View.VISIBLE);
                        }
                        // The progress overlay covers the file deletion and the camera reopen, and
                        // it is dismissed at the end of this branch.
                        showProgress2();
                        //删除原本已经保存录像文件
                        try {
                            if (FileOperateUtil.isFileExist(videoSavePath)) {
                                FileOperateUtil.delFile(videoSavePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        videoSavePath = null;

                        //重启动预览（远程通信）
                        if ("remote".equals(requestType) && cameraPreview != null) {
                            // A remote session reopens the camera after playback, and autofocus is
                            // triggered 800 ms later, once the camera has had time to open.
                            cameraPreview.reopenCamera();
                            uiHandler.sendEmptyMessageDelayed(MSG_SET_AUTO_FOCUS, 800);
                        }

                        dismissProgress2();
                    } else {
                        discardCapture();
                    }
                    break;
                }
                case R.id.akv_camera_btn_confirm:
                case R.id.akv_camera_btn_confirm_landscape:
                case R.id.akv_camera_btn_confirm_crop:                                           //确认使用按钮
                {
                    // Confirm. Video returns videoSavePath, a crop screen crops first, and a plain
                    // photo is saved to a file whose path is returned. A null path becomes an
                    // empty list in returnSingleResult.
                    if (isVideoMode) {
                        if ("remote".equals(requestType)) {
                            returnAction = "VIDEO_PUSH";
                        }
                        returnSingleResult("VIDEO", videoSavePath);
                    } else if (cropEnabled) {             //判断是否启用图片裁剪，如果是，裁剪并返回裁剪后的图片地址
                        cropAndReturn();                            //裁剪并返回
                    } else {
                        // Writes captureBitmap to a new JPEG file and returns its path, or null if
                        // the save failed.
                        String photoPath = savePhotoCapture();                  //将图片保存到本地，并返回保存地址
                        returnSingleResult("PIC", photoPath);           //返回保存路径结果
                    }
                    break;
                }
                case R.id.akv_camera_btn_switch_to_album:                                           //切换到相册选择图片
                {
                    // Outside remote mode the picker allows 8 images. In remote mode it allows the
                    // remaining room; for example, 3 selected paths leave 8 - 3 = 5.
                    int maxCount = 8;
                    if ("remote".equals(requestType)) {
                        if (selectedImagePaths != null && selectedImagePaths.size() >= 8) {
                            showToastTip(getResources().getString(R.string.akc_snapshot_img_maxchoose_tip_txt));
                            return;
                        }
                        if (selectedImagePaths != null) {
                            maxCount = 8 - selectedImagePaths.size();
                        }
                    }
                    // Picked paths come back in onActivityResult under REQ_IMAGE_ALBUM.
                    MatisseHelper.openMatisseWithRequestCode(HDAiclassCameraActivity.this, REQ_IMAGE_ALBUM, false, false, false, maxCount, 0);
                    break;
                }
                case R.id.akv_camera_btn_send_img_to_remote: {                    //远程推送相机画面
                    // Sends status code 33 to the host listener; connectRemoteCamera sends the
                    // same code.
                    reportStatus(33);

                    // Without a target address, nothing is started and only the failure toast is
                    // shown.
                    if (StringUtils.isEmpty(remoteIp) || remotePort == -1) {
                        showToastTip(getResources().getString(R.string.akc_snapshot_cameral_fail_tip_txt));
                        return;
                    } else {
                        showProgressWithMessage(getResources().getString(R.string.akc_snapshot_img_transfer_tip_txt));
                        // Switches the preview back to projecting and reopens the camera.
                        // MSG_CAMERA_PROJECT then starts the open-camera polling after 1 s, with
                        // autofocus at 800 ms.
                        cameraPreview.setIsCameraProject(true);
                        cameraPreview.reopenCamera();
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessageDelayed(MSG_CAMERA_PROJECT, 1000);
                            uiHandler.sendEmptyMessageDelayed(MSG_SET_AUTO_FOCUS, 800);
                        }
                    }
                    break;
                }
                case R.id.akd_camera_btn_cancel_to_use: {                        //取消远程投屏
                    // Cancels streaming and removes every pending poll and connect-timeout
                    // message, so no late message restarts a connection.
                    cameraPreview.stopStreaming();
                    uiHandler.removeMessages(MSG_REMOTE_CHECKED);
                    uiHandler.removeMessages(MSG_CAMERA_PROJECT);
                    uiHandler.removeMessages(MSG_CAMERA_PROJECT_CONNECT);
                    timeoutCounter = 0;
                    // When the stream was live, the UI restore in MSG_CAMERA_PROJECT_CANCEL is
                    // delayed 1.5 s behind a "stopping" overlay; otherwise it runs at once.
                    if (cameraProjectActive) {
                        cameraProjectActive = false;
                        if (uiHandler != null) {
                            showProgressWithMessage(getResources().getString(R.string.akc_snapshot_cameral_stop_tip_txt));
                            uiHandler.sendEmptyMessageDelayed(MSG_CAMERA_PROJECT_CANCEL, 1500);
                        }
                    } else {
                        if (uiHandler != null) {
                            showProgressWithMessage(getResources().getString(R.string.akc_snapshot_cameral_stop_tip_txt));
                            uiHandler.sendEmptyMessage(MSG_CAMERA_PROJECT_CANCEL);
                        }
                    }
                    break;
                }
                case R.id.akv_camera_btn_play_pause: {                        //播放暂停视频
                    // Pausing saves the current position in seekPosition. Resuming with a saved
                    // position seeks there, and the seek-complete listener set in
                    // startVideoPlayback restarts playback.
                    if (videoPlayer.isPlaying()) {
                        seekPosition = videoPlayer.getCurrentPosition();
                        videoPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.btn_stop);
                    } else {
                        // A seekPosition of 0 or -1 (after completion or an error) resumes the
                        // VideoView from the start and restarts the progress loop.
                        if (seekPosition > 0) {
                            videoPlayer.seekTo(seekPosition);
                        } else {
                            lastPlaybackPosition = 0;
                            videoPlayer.resume();
                            if (uiHandler != null) {
                                uiHandler.removeMessages(MSG_UPDATE_PLAYER);
                                uiHandler.sendEmptyMessage(MSG_UPDATE_PLAYER);
                            }
                        }

                        // btn_play is shown while the video plays and btn_stop while it is paused
                        // or finished; the same pairing is used in the prepare and completion
                        // listeners.
                        playPauseButton.setImageResource(R.drawable.btn_play);
                    }
                    break;
                }
                case R.id.akv_camera_btn_rotate_left:
                case R.id.akv_camera_btn_rotate_right: {                           //旋转截图界面
                    // With a crop view, the image turns by 90 degrees inside the crop view;
                    // otherwise the captured bitmap itself is rotated.
                    if (cropImageView != null) {
                        try {
                            cropImageView.postRotate(90.f);
                            float currentAngle = cropImageView.getCurrentAngle();
                            float targetRatio = 0f;

                            // Only at plus or minus 90 degrees is the target ratio height/width of
                            // the saved photo. For a 3000x4000 photo that is 4000/3000, about
                            // 1.33. At other angles 0 is passed.
                            if ((Math.abs(currentAngle) > 0) && Math.abs(currentAngle) != 180 && Math.abs(currentAngle) == 90) {
                                if (originBitmapWidth > 0 && originBitmapHeight > 0) {
                                    targetRatio = originBitmapHeight * 1.0f / originBitmapWidth;
                                }
                            }

                            Logger.i(TAG_CAMERA, "targetAspectRatio---->" + targetRatio, false);

                            cropImageView.setTargetAspectRatio(targetRatio);
                            // After the rotation, the image is zoomed out to the crop view's
                            // minimum scale and then fitted to cover the crop bounds, so no empty
                            // area shows inside the frame.
                            cropImageView.zoomOutImage(cropImageView.getMinScale()); //旋转后缩放到最小比例
                            cropImageView.setImageToWrapCropBounds();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This rotation runs only when there is no crop view and crop is off. It
                        // replaces captureBitmap with a copy turned 90 degrees and rebuilds the
                        // zoom preview from it.
                        try {
                            if (captureBitmap != null) {
                                if (!cropEnabled) {                         //如果不是裁剪界面
                                    captureBitmap = RotationUtil.rotateBitmap(90, captureBitmap);
                                    captureImageContainer.removeAllViews();
                                    showCapturePreview();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case R.id.akv_camera_btn_send_img_to_mobile: {
                    // Returns every collected remote photo at once. The list is copied into an
                    // ArrayList because returnResult puts it into the Bundle with
                    // putStringArrayList.
                    returnAction = "PIC_PUSH";
                    ArrayList<String> photoPaths = new ArrayList<>();
                    photoPaths.addAll(selectedImagePaths);
                    returnResult("PIC", photoPaths);
                    break;
                }
                case R.id.akd_camera_btn_send_img_to_remote: {
                    // Same as the mobile push above, but it sends status 32 to the host and tags
                    // the result PIC_REMOTE.
                    reportStatus(32);
                    returnAction = "PIC_REMOTE";
                    ArrayList<String> photoPaths = new ArrayList<>();
                    photoPaths.addAll(selectedImagePaths);
                    returnResult("PIC", photoPaths);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * UI线程消息处理：播放进度、远程投屏状态等
     */
    private BaseHandler<HDAiclassCameraActivity> uiHandler = new BaseHandler<HDAiclassCameraActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled on the thread of the BaseHandler's Looper. Cases that touch
            // views check isFinishing first, because delayed messages can arrive while the
            // activity is closing.
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_STATUS_UI: {
                    if (isFinishing())
                        return;
                    // Scrolls to the far right so the newest thumbnail is visible.
                    thumbnailScroll.fullScroll(View.FOCUS_RIGHT);
                    break;
                }
                case MSG_UPDATE_PLAYER: {
                    if (isFinishing())
                        return;
                    // Progress is refreshed only while the player is on screen; hiding it on
                    // retake ends the loop.
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        try {
                            int currentScale = videoPlayer.getCurrentPosition();

                            // The display only moves forward. After a seek, onStopTrackingTouch
                            // sets lastPlaybackPosition to the target, so a stale earlier position
                            // is skipped.
                            if (currentScale >= lastPlaybackPosition) {
                                lastPlaybackPosition = currentScale;

                                // "mm:ss" in UTC formats a millisecond count as elapsed time with
                                // no time-zone offset; for example, 75000 ms becomes "01:15".
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String curTime = simpleDateFormat.format(currentScale);
                                int duration = videoPlayer.getDuration();
                                String maxTime = simpleDateFormat.format(duration);
                                playbackTimeText.setText(curTime + "/" + maxTime);
                                // Percent for the seek bar; for example, 30000 ms of a 120000 ms
                                // video gives 25.
                                int progress = currentScale * 100 / duration;
                                playbackSeekBar.setProgress(progress);//SeekBar设置当前值
                            }

                            boolean isPlaying = videoPlayer.isPlaying();
                            // The loop reposts only while playing, so it stops by itself on pause
                            // or completion. Play and seek-complete restart it.
                            if (isPlaying) {
                                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER, 300);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MSG_STOP_UPDATA_PLAYER: {
                    if (isFinishing())
                        return;

                    // On completion, the time text is pinned to duration/duration and the bar to
                    // 100, because the last 300 ms poll may have stopped short of the end.
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        try {
                            int duration = videoPlayer.getDuration();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String maxTime = simpleDateFormat.format(duration);
                            playbackTimeText.setText(maxTime + "/" + maxTime);

                            playbackSeekBar.setProgress(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Rebuilds the screen from cameraProjectActive. While streaming, every capture
                // control is hidden and only the cancel bar shows. When not streaming, the preview
                // leaves projecting mode, the camera reopens, and the remote capture controls
                // return.
                case MSG_CAMERA_PROJECT_INIT:
                case MSG_CAMERA_PROJECT_CANCEL: {
                    dismissProgress2();
                    if (cameraProjectActive) {
                        thumbnailBar.setVisibility(View.GONE);
                        albumPickerBar.setVisibility(View.GONE);
                        remoteControlBar.setVisibility(View.GONE);

                        portraitControlBar.setVisibility(View.INVISIBLE);
                        landscapeControlBar.setVisibility(View.INVISIBLE);
                        portraitCaptureBar.setVisibility(View.GONE);

                        remoteLoadingBar.setVisibility(View.VISIBLE);
                    } else {
                        cameraPreview.setIsCameraProject(false);
                        if (!isFinishing()) {
                            cameraPreview.reopenCamera();
                            uiHandler.sendEmptyMessageDelayed(MSG_SET_AUTO_FOCUS, 800);
                        }
                        remoteLoadingBar.setVisibility(View.GONE);

                        // Depends on selectedImagePaths, which is created only for a "remote"
                        // request. These messages come only from the streaming paths.
                        if (!selectedImagePaths.isEmpty()) {
                            thumbnailBar.setVisibility(View.VISIBLE);
                        }

                        // The album picker is offered only in photo mode.
                        if (!isVideoMode) {
                            albumPickerBar.setVisibility(View.VISIBLE);
                        }

                        remoteControlBar.setVisibility(View.VISIBLE);
                        if (orientation == 1) {
                            landscapeControlBar.setVisibility(View.VISIBLE);
                            portraitControlBar.setVisibility(View.INVISIBLE);
                            portraitCaptureBar.setVisibility(View.INVISIBLE);
                        } else {
                            portraitControlBar.setVisibility(View.VISIBLE);
                            landscapeControlBar.setVisibility(View.INVISIBLE);
                            portraitCaptureBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case MSG_CAMERA_NOT_PREVIEW: {
                    dismissProgress2();
                    // Finishes with an empty PIC result, after the 1.5 s "stopping" delay posted
                    // by onShutterClicked.
                    returnSingleResult("PIC", null);
                    break;
                }
                // Posted about 800 ms after each camera reopen, giving the camera time to open
                // before focusing.
                case MSG_SET_AUTO_FOCUS: {
                    try {
                        if (!isFinishing() && cameraPreview != null) {
                            cameraPreview.triggerAutoFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_CAMERA_PROJECT_CONNECT: {
                    // Reached 10 s after the stream reported it was prepared, unless the command
                    // result removed this message first. The failure toast shows only if streaming
                    // never became active.
                    if (!cameraProjectActive) {
                        showToastTip(getResources().getString(R.string.akc_snapshot_cameral_fail_tip_txt));
                    }

                    // In every case, this step leaves projecting mode and reopens the camera for
                    // local use.
                    cameraPreview.setIsCameraProject(false);

                    if (!isFinishing()) {
                        cameraPreview.reopenCamera();
                    }

                    dismissProgress2();
                    break;
                }
                case MSG_REMOTE_CHECKED:
                case MSG_CAMERA_PROJECT: {
                    // Polls once per second until the camera is open, then connects. The counter
                    // reaches 11 after 10 reposts, about 11 checks over roughly 10 s, and then the
                    // wait ends with a failure toast.
                    timeoutCounter = timeoutCounter + 1;
                    if (!isFinishing() && cameraPreview.isCameraOpened()) {
                        timeoutCounter = 0;
                        connectRemoteCamera();
                    } else {
                        if (!isFinishing()) {
                            if (timeoutCounter <= 10) {
                                uiHandler.sendEmptyMessageDelayed(MSG_REMOTE_CHECKED, 1000);
                            } else {
                                dismissProgress2();
                                timeoutCounter = 0;
                                showToast2(R.string.akc_snapshot_cameral_fail_tip_txt);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 用于响应相机状态回调监听器
     */
    private AiclassCameraPreview.CameraStatusListener cameraStatusListener = new AiclassCameraPreview.CameraStatusListener() {
        @Override
        public void onPictureTaken2(byte[] data, int camIdx) {
            if (data != null) {
                try {
                    showProgress2();

                    captureBitmap = FrameBitmapDecoder.decode(data, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                    Logger.i(TAG_CAMERA, "captureBitmap w:" + captureBitmap.getWidth() + " ,h:" + captureBitmap.getHeight(), false);

                    // Rotation for the camera that took the picture. With the front camera and
                    // orientation 1, 180 is added; for example, 90 becomes 270.
                    int rt = RotationUtil.computeRotation(HDAiclassCameraActivity.this, camIdx);

                    //前置摄像头在该方向下，其旋转角度需要偏移180°
                    if (cameraPreview.getCamIdx() == Camera.CameraInfo.CAMERA_FACING_FRONT && orientation == 1) {
                        rt += 180;
                    }

                    captureBitmap = RotationUtil.rotateBitmap(rt, captureBitmap);

                    // Remote photos skip the review screen. The file is saved, added as a
                    // thumbnail through onStopped, and the preview restarts for the next shot.
                    if ("remote".equals(requestType)) {        //远程图片推送
                        String photoPath = savePhotoCapture();

                        if (photoPath != null) {
                            thumbnailListener.onStopped(photoPath);
                        }
                        cameraPreview.restartPreview();

                    } else {
                        // Removes any crop or zoom view left from an earlier shot before a new one
                        // is added.
                        captureImageContainer.removeAllViews();         //清除裁剪组件和预览组件

                        if (cropEnabled) {                         //如果设置了裁剪功能
                            createCropView();
                        } else {
                            showCapturePreview();               //截图预览
                        }

                        captureImageContainer.setVisibility(View.VISIBLE);

                        // Confirm and rotate buttons are chosen by orientation. Only
                        // "camera1smart" hides a rotate button as INVISIBLE, keeping its space,
                        // instead of GONE.
                        if (orientation == 1) {
                            landscapeConfirmButton.setVisibility(View.VISIBLE);
                            portraitConfirmButton.setVisibility(View.INVISIBLE);

                            if ("camera1smart".equals(requestType)) {
                                rotateRightButton.setVisibility(View.VISIBLE);
                                rotateLeftButton.setVisibility(View.INVISIBLE);
                            } else {
                                rotateRightButton.setVisibility(View.VISIBLE);
                                rotateLeftButton.setVisibility(View.GONE);
                            }

                        } else {
                            portraitConfirmButton.setVisibility(View.VISIBLE);
                            landscapeConfirmButton.setVisibility(View.INVISIBLE);

                            if ("camera1smart".equals(requestType)) {
                                rotateLeftButton.setVisibility(View.VISIBLE);
                                rotateRightButton.setVisibility(View.INVISIBLE);
                            } else {
                                rotateRightButton.setVisibility(View.GONE);
                                rotateLeftButton.setVisibility(View.VISIBLE);
                            }
                        }

                        captureResultPanel.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    dismissProgress2();                         //移除蒙层
                }
            }
        }


        @Override
        public void onAutoFocus2(boolean success) {
        }
    };

    /**
     * 用于处理拍照之后，图像缩略图相关
     */
    private TextCallback thumbnailListener = new TextCallback() {
        // Callback hooks used here as: onStarted = delete a thumbnail, onPaused = open the
        // preview, onStopped = add a photo path.
        @Override
        public void onStarted(String photoPath) {                               //点击删除
            // The view index equals the list index, because onStopped appends to both in the same
            // order. Once the list is empty, the bar hides and the video mode button comes back.
            int index = selectedImagePaths.indexOf(photoPath);
            thumbnailLayout.removeViewAt(index);
            selectedImagePaths.remove(photoPath);
            if (selectedImagePaths.isEmpty()) {
                thumbnailBar.setVisibility(View.GONE);
                videoModeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPaused(String photoPath) {                                 //点击预览
            try {

                // Opens the full-screen viewer on the tapped image, with the whole collected list
                // to swipe through.
                cc.shinichi.library.ImagePreview imagePreviewHelper = cc.shinichi.library.ImagePreview.getInstance();
                imagePreviewHelper.setContext(HDAiclassCameraActivity.this);
                imagePreviewHelper.setIndex(selectedImagePaths.indexOf(photoPath));
                imagePreviewHelper.setImageList(selectedImagePaths);
                imagePreviewHelper.setShowCloseButton(false);
                imagePreviewHelper.setShowDownButton(false);
                imagePreviewHelper.setFolderName("BigImageViewDownload");
                imagePreviewHelper.setScaleLevel(1, 3, 8);
                imagePreviewHelper.setZoomTransitionDuration(500);
                imagePreviewHelper.setDownIconResId(R.drawable.cslibrary_ic_round_save);
                imagePreviewHelper.setEnableDragClose(true);
                imagePreviewHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStopped(String photoPath) {                               //添加图片
            // Used for camera shots and album picks alike. Once a photo is held, the video mode
            // button is hidden, so a session with photos cannot switch to video.
            selectedImagePaths.add(photoPath);

            thumbnailLayout.addView(createThumbnailView(photoPath));

            thumbnailBar.setVisibility(View.VISIBLE);

            videoModeButton.setVisibility(View.INVISIBLE);  //添加成功之后，隐藏视频模式按钮

            albumPickerBar.setVisibility(View.VISIBLE);

            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS_UI, 100);
            }
        }
    };

    /**
     * 远程投屏回调
     */
    private SwitchCallback cameraProjectListener = new SwitchCallback() {
        // Streaming callbacks: onBackChanged gives the prepare result, onHomeChanged the
        // connection state, and onRecentChanged the result of the start command.
        @Override
        public void onBackChanged(boolean success) {
            Log.i(TAG_CAMERA, "camera project onPrepare-->" + success);
            // A failed prepare goes back to local capture through MSG_CAMERA_PROJECT_INIT. A
            // successful one arms a 10 s connect timeout.
            if (!success) {
                dismissProgress2();
                cameraProjectActive = false;
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(MSG_CAMERA_PROJECT_INIT);
                }
                showToast2(R.string.akc_snapshot_cameral_fail_tip_txt);
            } else {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(MSG_CAMERA_PROJECT_CONNECT, 10000);
                }
            }
        }

        @Override
        public void onHomeChanged(boolean connected) {
            Log.i(TAG_CAMERA, "camera project onConnect-->" + connected);
            // A drop is acted on only while streaming was active. It removes the pending timeout
            // and restores local capture through the cancel message.
            if (cameraProjectActive && !connected) {
                cameraProjectActive = false;
                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_CAMERA_PROJECT_CONNECT);
                    uiHandler.sendEmptyMessage(MSG_CAMERA_PROJECT_CANCEL);
                }
            }
        }

        @Override
        public void onRecentChanged(boolean success) {
            Log.i(TAG_CAMERA, "camera project onSendHeadCommandFinish-->" + success);
            // Sets the streaming state from the command result. The INIT message then shows either
            // the streaming-only screen or the local controls.
            cameraProjectActive = success;                                      //发送投屏指令成功才可能投屏成功
            dismissProgress2();

            if (uiHandler != null) {
                uiHandler.removeMessages(MSG_CAMERA_PROJECT_CONNECT);
                uiHandler.sendEmptyMessage(MSG_CAMERA_PROJECT_INIT);
            }

            if (success) {
                showToast2(R.string.akc_snapshot_cameral_success_tip_txt);
            }
        }
    };

    /**
     * 录像定时任务，主要用于处理录像超时逻辑
     */
    class RecordTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (orientation == 1) {
                            landscapeRecordButton.performClick();
                        } else {
                            portraitRecordButton.performClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * 停止录像定时任务
     */
    private void stopRecordTimer() {
        // Cancels both the task and its Timer; a new pair is made on the next start, so the same
        // instances are never scheduled twice.
        if (recordTimerTask != null) {
            try {
                recordTimerTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (recordTimer != null) {
            try {
                recordTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消拍照，重新拍摄
     */
    private void discardCapture() {
        //取消拍照预览并返回
        if (zoomImageView != null) {
            // The zoom view exists only if a plain photo preview was shown; with a crop view it
            // stays null.
            zoomImageView.setImageBitmap(null);
            zoomImageView.setVisibility(View.GONE);
        }
        captureImageContainer.setVisibility(View.GONE);
        captureImageContainer.removeAllViews();
        captureResultPanel.setVisibility(View.GONE);

        //重启动预览
        cameraPreview.restartPreview();

        try {
            // The bitmap is recycled to free its memory, and the finally block sets the field to
            // null even if recycle throws.
            if (captureBitmap != null) {
                if (!captureBitmap.isRecycled())
                    captureBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            captureBitmap = null;
        }
    }

    /**
     * 按屏幕方向和拍摄模式更新界面
     */
    private void refreshModeUi() {
        // Sets mode texts, icons and visible buttons for the current orientation and isVideoMode.
        // In landscape the album button is always hidden; in portrait it shows only in photo mode
        // for a remote request.
        if (orientation == 1) {
            if (isVideoMode) {
                landscapeModeText.setVisibility(View.INVISIBLE);
                landscapeTipText.setText(getString(R.string.akc_snapshot_record_switch_txt));
                recordLabel.setVisibility(View.VISIBLE);
                landscapeTimerBar.setVisibility(View.VISIBLE);
                landscapeRecordButton.setImageResource(R.drawable.btn_record_rec);  //录像模式
                albumPickerBar.setVisibility(View.GONE);
            } else {
                landscapeModeText.setVisibility(View.VISIBLE);
                landscapeTipText.setText(getString(R.string.akc_snapshot_take_switch_txt));
                recordLabel.setVisibility(View.INVISIBLE);
                landscapeTimerBar.setVisibility(View.GONE);
                landscapeRecordButton.setImageResource(R.drawable.btn_record);  //拍照模式
                albumPickerBar.setVisibility(View.GONE);
            }
        } else {
            if (isVideoMode) {
                videoModeButton.setVisibility(View.GONE);
                portraitTipTitle.setText(getResources().getString(R.string.akc_snapshot_record_tip_txt));
                portraitTipSubtitle.setText(getResources().getString(R.string.akc_snapshot_record_stop_tip_txt));
                photoModeButton.setVisibility(View.VISIBLE);
                videoControlBar.setVisibility(View.VISIBLE);
                portraitRecordButton.setImageResource(R.drawable.btn_record_rec);  //录像模式
                albumPickerBar.setVisibility(View.GONE);
            } else {
                videoModeButton.setVisibility(View.VISIBLE);
                portraitTipTitle.setText(getResources().getString(R.string.akc_snapshot_take_tip_txt));
                portraitTipSubtitle.setText(getResources().getString(R.string.akc_snapshot_take_record_tip_txt));
                photoModeButton.setVisibility(View.GONE);
                videoControlBar.setVisibility(View.GONE);
                portraitRecordButton.setImageResource(R.drawable.btn_record);  //拍照模式

                if ("remote".equals(requestType)) {        //远程模式支持相册
                    albumPickerBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 校验相机状态是否可用
     */
    private boolean checkCameraAvailable() {
        try {
            // Below API 23, the camera is opened and its parameters are read and written back; any
            // exception means it is unusable. From API 23 on, no probe is made and true is
            // returned.
            if (Build.VERSION.SDK_INT < 23) {     //6.0以下
                //初始化相机
                Camera camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 创建小缩略图组件
     *
     * @param photoPath      缩略图路径
     */
    private View createThumbnailView(String photoPath) {
        // Each thumbnail stores its file path as the tag of both the delete button and the image,
        // and the click handlers read it back from there. The image is loaded scaled to 100x100.
        View thumbnailView = LayoutInflater.from(this).inflate(R.layout.intake_list_item, null);

        ImageView icon = (ImageView) thumbnailView.findViewById(R.id.iv_intake_list_item_img);
        RelativeLayout btnDel = (RelativeLayout) thumbnailView.findViewById(R.id.rl_intake_list_item_delete);
        btnDel.setTag(photoPath);

        icon.setImageBitmap(BitmapFileManager.getInstance().loadScaledBitmap(photoPath, 100.0, 100.0, true));
        icon.setTag(photoPath);

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumbnailListener != null)
                    thumbnailListener.onStarted((String) view.getTag());
            }
        });

        //点击预览图片
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumbnailListener != null)
                    thumbnailListener.onPaused((String) view.getTag());
            }
        });

        return thumbnailView;
    }


    @Override
    protected void onCreateTaskLoadData() {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏,显示为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.akv_camera_activity);

        // If the camera cannot be used, the activity finishes with an empty PIC result before any
        // views are bound.
        if (!checkCameraAvailable()) {
            showToastTip(getResources().getString(R.string.akc_snapshot_cameral_not_tip_txt));
            returnSingleResult("PIC", null);
            return;
        }

        //1、绑定组件
        bindViews();

        //2、绑定事件
        bindListeners();

        //3、读取组件属性参数
        readLaunchArguments();

        Logger.i(TAG_CAMERA, "oncreate......", false);
    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the record timer, releases the camera, and removes pending streaming messages, so
        // no delayed message reaches a destroyed activity.
        cleanupCameraResources();
        Logger.i(TAG_CAMERA, "ondestory......", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording stops the recording through the normal stop path.
        if (isVideoMode && isRecording) {
            toggleVideoRecording();
        }
    }

    @Override
    protected void onStart() {
        // The helper is created in bindListeners, so it can be null if onCreateFindView returned
        // early.
        if (previewLifecycleHelper != null) {
            previewLifecycleHelper.start();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (previewLifecycleHelper != null) {
            previewLifecycleHelper.stop();
        }

        super.onStop();
    }

    /**
     * 拦截返回键，取消拍摄并返回结果
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is handled on release only and consumed there; it runs the same cancel path
        // as the cancel button.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int code = event.getKeyCode();
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    onShutterClicked();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 取消远程拍摄图片或者视频
     */
    public void cancelRemoteCapture() {
        // Only a "remote" request can be cancelled this way; other types return at once.
        if (!"remote".equals(requestType)) {
            return;
        }

        try {
            cameraPreview.stopStreaming();
            cameraProjectActive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isVideoMode) {                                  //视频模式
                if (isRecording) {
                    abortRecording();
                }
                //删除原本已经保存录像文件
                try {
                    if (videoSavePath != null) {
                        if (FileOperateUtil.isFileExist(videoSavePath)) {
                            FileOperateUtil.delFile(videoSavePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    videoSavePath = null;
                }
                // videoSavePath is already null here, so the VIDEO result carries an empty path
                // list.
                returnSingleResult("VIDEO", videoSavePath);
            } else {
                //取消拍照
                try {
                    if (captureBitmap != null) {
                        if (!captureBitmap.isRecycled())
                            captureBitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    captureBitmap = null;
                }
                returnSingleResult("PIC", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析图片选择的回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picked path goes through thumbnailListener.onStopped, the same route a remote
        // camera shot takes.
        super.onActivityResult(requestCode, resultCode, data);

        //处理相册选择的回调(照片)
        if (requestCode == REQ_IMAGE_ALBUM && resultCode == RESULT_OK && data != null) {
            List<String> photoPaths = Matisse.obtainPathResult(data);

            if (photoPaths != null && !photoPaths.isEmpty()) {
                for (String photoPath : photoPaths) {
                    thumbnailListener.onStopped(photoPath);
                }
            }
        }
    }

    /**
     * 绑定控制组件
     */
    private void bindViews() {
        // Each cast has to match the view type in akv_camera_activity for its id.
        previewContainer = (RelativeLayout) findViewById(R.id.akv_camera_layout_fake_preview);
        cameraPreview = (AiclassCameraPreview) findViewById(R.id.akv_camera_preview);

        portraitControlBar = (RelativeLayout) findViewById(R.id.akv_camera_layout_list_portrait);
        videoModeButton = (LinearLayout) findViewById(R.id.akv_camera_btn_record_mode_portrait);
        videoModeLabel = (TextView) findViewById(R.id.akv_camera_btn_record_text_portrait);
        videoModeText = (TextView) findViewById(R.id.akv_camera_btn_record_mode_txt_portrait);
        cameraModeSwitch = (LinearLayout) findViewById(R.id.akv_camera_btn_switch);
        portraitTipTitle = (TextView) findViewById(R.id.akv_camera_txt_take_portrait);
        portraitTipSubtitle = (TextView) findViewById(R.id.akv_camera_txt_record_portrait);
        photoModeButton = (LinearLayout) findViewById(R.id.akv_camera_btn_photo_mode_portrait);
        photoModeLabel = (TextView) findViewById(R.id.akv_camera_btn_photo_text_portrait);
        photoModeText = (TextView) findViewById(R.id.akv_camera_btn_photo_mode_txt_portrait);
        portraitRecordButton = (ImageView) findViewById(R.id.akv_camera_btn_shutter_rec);
        portraitCaptureButton = (ImageView) findViewById(R.id.akv_camera_btn_shutter);
        portraitCaptureBar = (LinearLayout) findViewById(R.id.akv_camera_layout_shutter);
        captureResultPanel = (RelativeLayout) findViewById(R.id.akv_camera_layout_fake_activity);
        captureImageContainer = (LinearLayout) findViewById(R.id.akv_camera_layout_show_iv_image);
        cancelButton = (ImageView) findViewById(R.id.akv_camera_btn_cancel);
        portraitConfirmButton = (ImageView) findViewById(R.id.akv_camera_btn_confirm);
        videoContainer = (RelativeLayout) findViewById(R.id.akv_camera_layout_fake);
        retakeImageButton = (ImageView) findViewById(R.id.akv_camera_btn_camera);
        videoPlayer = (VideoView) findViewById(R.id.videoplayer);
        playPauseButton = (ImageView) findViewById(R.id.akv_camera_btn_play_pause);
        playbackTimeText = (TextView) findViewById(R.id.akv_camera_txt_show_camera_time);
        retakeTextButton = (TextView) findViewById(R.id.akv_camera_btn_retake_camera);
        confirmTextButton = (TextView) findViewById(R.id.akv_camera_btn_confirm_crop);
        playbackSeekBar = (SeekBar) findViewById(R.id.akv_camera_video_seek_bar);
        videoControlBar = (LinearLayout) findViewById(R.id.akv_camera_Layout_shutter_rec);
        recordAnimView = (ImageView) findViewById(R.id.akv_camera_btn_stop_rec);
        recordChronometer = (Chronometer) findViewById(R.id.akv_camera_show_rec_time);
        recordDurationText = (TextView) findViewById(R.id.akv_camera_txt_rec_time);
        albumPickerBar = (LinearLayout) findViewById(R.id.akv_camera_btn_switch_to_album);
        remoteControlBar = (LinearLayout) findViewById(R.id.akv_camera_btn_send_img_to_remote);
        thumbnailBar = (RelativeLayout) findViewById(R.id.akv_camera_layout_img_list);
        thumbnailScroll = (HorizontalScrollView) findViewById(R.id.akv_camera_fake_horizontal);
        thumbnailLayout = (LinearLayout) findViewById(R.id.akv_camera_layout_fail_small_img);
        remoteTransferText = (TextView) findViewById(R.id.akd_camera_btn_send_img_to_remote);
        pushTransferText = (TextView) findViewById(R.id.akv_camera_btn_send_img_to_mobile);
        remoteLoadingBar = (LinearLayout) findViewById(R.id.akd_camera_btn_cancel_to_use);
        landscapeControlBar = (RelativeLayout) findViewById(R.id.akv_camera_layout_list_landscape);
        landscapeRecordButton = (ImageView) findViewById(R.id.akv_camera_btn_rec_landscape);
        bottomBar = (LinearLayout) findViewById(R.id.akv_camera_layout_btn_landscape);
        landscapeCaptureBar = (LinearLayout) findViewById(R.id.akv_camera_btn_switch_rec);
        landscapeConfirmButton = (ImageView) findViewById(R.id.akv_camera_btn_confirm_landscape);
        rotateLeftButton = (ImageView) findViewById(R.id.akv_camera_btn_rotate_left);
        rotateRightButton = (ImageView) findViewById(R.id.akv_camera_btn_rotate_right);
        landscapeTimerBar = (LinearLayout) findViewById(R.id.akv_camera_btn_rec_mode_landscape);
        landscapeStopIcon = (ImageView) findViewById(R.id.akv_camera_btn_stop_rec_landscape);
        landscapeChronometer = (Chronometer) findViewById(R.id.akv_camera_show_rec_time_landscape);
        landscapeDurationText = (TextView) findViewById(R.id.akv_camera_txt_rec_time_landscape);
        recordLabel = (TextView) findViewById(R.id.akv_camera_btn_rec_text_landscape);
        landscapeTipText = (TextView) findViewById(R.id.akv_camera_txt_fixed_landscape);
        landscapeModeText = (TextView) findViewById(R.id.akv_camera_btn_rec_mode_txt_landscape);
        portraitSmartPanel = (RelativeLayout) findViewById(R.id.akv_camera_layout_deal_img);
        landscapeSmartPanel = (RelativeLayout) findViewById(R.id.akv_camera_layout_deal_img_landscape);
    }

    /**
     * 初始化组件点击事件
     */
    private void bindListeners() {
        // Every button below shares buttonClickListener, which dispatches on the view id.
        cameraPreview.setOnCameraStatusListener(cameraStatusListener);

        portraitRecordButton.setOnClickListener(buttonClickListener);
        portraitCaptureButton.setOnClickListener(buttonClickListener);
        portraitCaptureBar.setOnClickListener(buttonClickListener);
        videoModeButton.setOnClickListener(buttonClickListener);
        cameraModeSwitch.setOnClickListener(buttonClickListener);
        photoModeButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        portraitConfirmButton.setOnClickListener(buttonClickListener);
        //切换到相册选择
        albumPickerBar.setOnClickListener(buttonClickListener);
        remoteControlBar.setOnClickListener(buttonClickListener);
        remoteTransferText.setOnClickListener(buttonClickListener);
        pushTransferText.setOnClickListener(buttonClickListener);
        remoteLoadingBar.setOnClickListener(buttonClickListener);
        //重新拍摄
        retakeImageButton.setOnClickListener(buttonClickListener);
        //播放预览
        playPauseButton.setOnClickListener(buttonClickListener);
        retakeTextButton.setOnClickListener(buttonClickListener);
        confirmTextButton.setOnClickListener(buttonClickListener);
        landscapeRecordButton.setOnClickListener(buttonClickListener);
        landscapeCaptureBar.setOnClickListener(buttonClickListener);
        landscapeConfirmButton.setOnClickListener(buttonClickListener);
        rotateLeftButton.setOnClickListener(buttonClickListener);
        rotateRightButton.setOnClickListener(buttonClickListener);
        recordLabel.setOnClickListener(buttonClickListener);
        landscapeTipText.setOnClickListener(buttonClickListener);
        landscapeModeText.setOnClickListener(buttonClickListener);

        // The helper's refresh callback only triggers autofocus; it is started in onStart and
        // stopped in onStop.
        previewLifecycleHelper = PreviewLifecycleHelper.getInstance();
        previewLifecycleHelper.setRefreshListener(new PreviewLifecycleHelper.RefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (!isFinishing() && cameraPreview != null) {
                        cameraPreview.triggerAutoFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //视频预览
        playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //拖动结束时按进度跳转播放位置
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the bar percent to ms and caps it at the duration; for example, 40% of
                // 90000 ms gives 36000. A playing video is paused and seeked, and the
                // seek-complete listener resumes it. A paused video keeps the target in
                // seekPosition for the next play tap.
                if (isFinishing()) {
                    return;
                }
                if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                    boolean isPlay = false;
                    try {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            isPlay = true;
                        }
                        int time = seekBar.getProgress() * videoPlayer.getDuration() / 100;

                        seekPosition = time;
                        int duration = videoPlayer.getDuration();
                        if (seekPosition > duration)
                            seekPosition = duration;

                        lastPlaybackPosition = seekPosition;

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String curTime = simpleDateFormat.format(lastPlaybackPosition);
                        String maxTime = simpleDateFormat.format(duration);
                        playbackTimeText.setText(curTime + "/" + maxTime);

                        if (isPlay) {
                            videoPlayer.seekTo(seekPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从Intent中读取启动参数
     * (1) reqType:请求类型，默认拍照请求
     * (2) hdMode:是否启用高清模式
     * (3) remoteIp/remotePort:远程推送的地址和端口
     * (4) reqCrop:是否需要裁剪
     * (5) reqOrientation:屏幕方向
     */
    private void readLaunchArguments() {
        // Without extras, requestType stays null and none of the launch values are read.
        if (getIntent() != null && getIntent().getExtras() != null) {
            requestType = getIntent().getExtras().getString("reqType");          //请求类型
            if (StringUtil.isNull(requestType)) {
                requestType = "default";
            }//默认拍照模式

            hdMode = getIntent().getExtras().getString("hdMode");
            if (StringUtils.isEmpty(hdMode)) {
                hdMode = "0";
            }

            if ("remote".equals(requestType)) {
                remoteIp = getIntent().getExtras().getString("remoteIp");
                // Only a "remote" request reads the port. The -1 used for all other types is the
                // value the streaming code treats as "no port".
                remotePort = getIntent().getExtras().getInt("remotePort");
            } else {
                remoteIp = null;
                remotePort = -1;
            }

            cropEnabled = getIntent().getExtras().getBoolean("reqCrop");    //是否需要裁剪图片

            // The local variable shadows the field. It is copied into the field before use, so
            // later code and the preview see the same value.
            int orientation = getIntent().getExtras().getInt("reqOrientation");     //设置当前Activity的方向
            this.orientation = orientation;
            setRequestedOrientation(orientation);
        }

        // Only "camera2" starts in video mode; every other type starts in photo mode.
        isVideoMode = false;
        if ("camera2".equals(requestType)) {                 //视频模式
            isVideoMode = true;

        }

        isRecording = false;

        cameraPreview.setScreenOrientation(orientation);
        cameraPreview.setRecordTime(videoRecordSeconds);
        //初始化是否启用高清摄像
        if (!StringUtils.isBlank(hdMode) && "1".equals(hdMode)) {
            cameraPreview.setHDMode(true);
        } else {
            cameraPreview.setHDMode(false);
        }

        // Runs before the per-type hiding below, so those hide calls take effect over
        // refreshModeUi.
        refreshModeUi();

        //面板默认隐藏的设置
        if ("camera1".equals(requestType) || "camera1crop".equals(requestType) || "camera1smart".equals(requestType)) {                 //相机模式
            //隐藏视频录制模式
            videoModeButton.setVisibility(View.INVISIBLE);
            landscapeModeText.setVisibility(View.INVISIBLE);
        } else if ("camera2".equals(requestType)) {                 //视频模式
            //隐藏照片拍摄模式
            photoModeButton.setVisibility(View.INVISIBLE);
            recordLabel.setVisibility(View.INVISIBLE);
        }

        // A remote session starts with every capture control hidden and the cancel bar shown. It
        // clears the thumbnail list and sends MSG_REMOTE_CHECKED to poll until the camera is open
        // and then start streaming.
        if ("remote".equals(requestType)) {        //远程推送相机
            portraitControlBar.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);
            portraitCaptureBar.setVisibility(View.INVISIBLE);
            remoteControlBar.setVisibility(View.INVISIBLE);
            albumPickerBar.setVisibility(View.INVISIBLE);
            remoteLoadingBar.setVisibility(View.VISIBLE);

            //当前处于推送相机投屏状态，以此处理不同画面切换
            selectedImagePaths = new CopyOnWriteArrayList<>();
            thumbnailLayout.removeAllViews();
            cameraPreview.setIsCameraProject(true);

            //等待相机打开后连接远程端
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(MSG_REMOTE_CHECKED);
            }
            confirmTextButton.setText(getResources().getString(R.string.akc_snapshot_remote_all_tip_txt));
        } else {
            remoteLoadingBar.setVisibility(View.GONE);
            if (orientation == 1) {
                landscapeControlBar.setVisibility(View.VISIBLE);
                portraitControlBar.setVisibility(View.INVISIBLE);
                portraitCaptureBar.setVisibility(View.INVISIBLE);

                if ("camera1smart".equals(requestType)) {
                    portraitSmartPanel.setVisibility(View.GONE);
                    landscapeSmartPanel.setVisibility(View.VISIBLE);
                }
            } else {
                portraitControlBar.setVisibility(View.VISIBLE);
                landscapeControlBar.setVisibility(View.INVISIBLE);
                portraitCaptureBar.setVisibility(View.VISIBLE);

                if ("camera1smart".equals(requestType)) {
                    landscapeSmartPanel.setVisibility(View.GONE);
                    portraitSmartPanel.setVisibility(View.VISIBLE);
                }
            }

            confirmTextButton.setText(getResources().getString(R.string.akc_snapshot_local_all_tip_txt));
        }

        // For 300 seconds this gives "/05:00".
        recordDurationText.setText(String.format("/%02d:%02d", videoRecordSeconds / 60, videoRecordSeconds % 60));

        cameraProjectActive = false;
        // The first autofocus is sent 800 ms after start, to give the camera time to open.
        uiHandler.sendEmptyMessageDelayed(MSG_SET_AUTO_FOCUS, 800);
    }

    /**
     * Builds the crop screen. The photo is saved to a file first, because the crop view loads from
     * an input URI and writes to an output file in cropDir. The field is assigned only after every
     * step succeeds.
     */
    private void createCropView() {
        try {
            UCropView uCropView = new UCropView(this, null);
            GestureCropImageView gestureCropImageView = uCropView.getCropImageView();
            gestureCropImageView.setRotateEnabled(false);
            gestureCropImageView.setScaleEnabled(true);
            // Cleared first, so a failure partway through leaves no crop view for cropAndReturn or
            // rotation.
            cropImageView = null;

            // Also records originBitmapWidth and originBitmapHeight, which the rotate handler uses
            // for the aspect ratio.
            String oldImagePath = savePhotoCapture();

            String newImagePath = StoragePaths.cropDir + "CROP_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

            File newImageFile = new File(newImagePath);
            // Creates the crop folder on first use, so the crop output can be written.
            if (!newImageFile.getParentFile().exists()) {
                newImageFile.getParentFile().mkdirs();
            }

            File oldImageFile = new File(oldImagePath);
            Uri oldUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context context = getApplicationContext();
                String providerName = "cn.com.obretec.smartedu.aiclass.FileProvider";
                oldUri = FileProvider.getUriForFile(context, providerName, oldImageFile);
            } else {
                oldUri = Uri.fromFile(oldImageFile);
            }

            Uri newUri = Uri.fromFile(newImageFile);
            gestureCropImageView.setImageUri(oldUri, newUri);

            OverlayView overlayView = uCropView.getOverlayView();
            // The crop frame can be resized freely, and rotation by gesture was turned off above,
            // so the image turns only through the rotate buttons.
            overlayView.setFreestyleCropEnabled(true);  //允许自由缩放裁剪框
            overlayView.setShowCropGrid(false);         //不显示九宫裁剪格
            captureImageContainer.addView(uCropView);

            // The layout params exist only after addView, and they are LinearLayout params because
            // the container is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) uCropView.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            cropImageView = gestureCropImageView;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("\u56fe\u7247\u9884\u89c8\u88c1\u526a\u5931\u8d25");
        }
    }

    /**
     * 初始化预览
     */
    private void showCapturePreview() {
        // A new zoom view is made for each preview; callers empty the container first.
        zoomImageView = new ZoomImageView(this);
        captureImageContainer.addView(zoomImageView);

        // Read after addView so the container has already assigned LinearLayout params to fill.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) zoomImageView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        zoomImageView.setImageBitmap(captureBitmap);
        zoomImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 取消拍摄：停止投屏，丢弃已拍摄内容并返回
     */
    private void onShutterClicked() {
        // Cancels everything. Streaming is always stopped first. A live stream waits 1.5 s behind
        // an overlay before returning; otherwise any recording or photo is discarded and an empty
        // result is returned at once.
        cameraPreview.stopStreaming();

        if (cameraProjectActive) {
            cameraProjectActive = false;
            if (uiHandler != null) {
                showProgressWithMessage(getResources().getString(R.string.akc_snapshot_cameral_stop_tip_txt));
                uiHandler.sendEmptyMessageDelayed(MSG_CAMERA_NOT_PREVIEW, 1500);
            }
            return;
        }

        if (isVideoMode) {                                  //视频模式
            if (isRecording) {
                abortRecording();
            }
            //删除原本已经保存录像文件
            try {
                if (videoSavePath != null) {
                    if (FileOperateUtil.isFileExist(videoSavePath)) {
                        FileOperateUtil.delFile(videoSavePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                videoSavePath = null;
            }
            // videoSavePath was set to null in the finally block, so an empty VIDEO result is
            // returned.
            returnSingleResult("VIDEO", videoSavePath);
        } else {
            //取消拍照
            try {
                if (captureBitmap != null) {
                    if (!captureBitmap.isRecycled())
                        captureBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                captureBitmap = null;
            }

            returnSingleResult("PIC", null);
        }
    }

    /**
     * 停止正在进行的录像（不预览）
     */
    private void abortRecording() {
        // Stops the recording and its indicators without the duration check or playback that
        // toggleVideoRecording performs.
        isRecording = false;
        cameraPreview.stopRecording();
        if (orientation == 1) {
            stopBlinkAnimation(landscapeStopIcon);
            landscapeChronometer.stop();
        } else {
            stopBlinkAnimation(recordAnimView);
            recordChronometer.stop();
        }
        stopRecordTimer();
    }

    /**
     * 切换视频录制状态
     */
    private void toggleVideoRecording() {
        // Starts or stops recording; orientation picks the landscape or portrait views to update.
        // On stop, a clip that shows as 00:00 or 00:01 produces only a toast; a longer one opens
        // playback.
        if (orientation == 1) {
            if (isRecording) {                     //停止录像
                isRecording = false;
                cameraPreview.stopRecording();

                landscapeCaptureBar.setVisibility(View.VISIBLE);
                if (!"camera2".equals(requestType))
                    recordLabel.setVisibility(View.VISIBLE);
                if ("remote".equals(requestType))
                    remoteControlBar.setVisibility(View.VISIBLE);

                landscapeRecordButton.setImageResource(R.drawable.btn_record_rec);

                stopBlinkAnimation(landscapeStopIcon);

                // The chronometer text is read before stop and setBase reset it, because
                // afterwards it would show 00:00.
                String tempTime = landscapeChronometer.getText().toString();
                Logger.i(TAG_CAMERA, "test tempTime:" + tempTime, false);
                landscapeChronometer.stop();
                landscapeChronometer.setBase(SystemClock.elapsedRealtime());    //系统开机至今的毫秒
                stopRecordTimer();
                if (StringUtils.isEmpty(tempTime) || "00:00".equals(tempTime) || "00:01".equals(tempTime)) {
                    showToast2(R.string.v_scr_recorder_time2_tip_txt);
                } else {
                    //显示视频预览布局
                    startVideoPlayback();
                }
            } else {                                  //开始录像
                videoSavePath = StoragePaths.captureDir + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                Logger.i(TAG_CAMERA, "processClickVideoRecord--->videoSavePath:" + videoSavePath, false);
                // isRecording follows the preview's result, so a failed start leaves the UI
                // unchanged and the path set to null.
                isRecording = cameraPreview.startRecording(videoSavePath);

                if (isRecording) {
                    landscapeCaptureBar.setVisibility(View.GONE);
                    recordLabel.setVisibility(View.INVISIBLE);
                    if ("remote".equals(requestType))
                        remoteControlBar.setVisibility(View.GONE);

                    landscapeRecordButton.setImageResource(R.drawable.btn_record_stop);

                    startBlinkAnimation(landscapeStopIcon);

                    landscapeChronometer.setBase(SystemClock.elapsedRealtime());//SystemClock.elapsedRealtime()是开机到现在的毫秒数
                    landscapeChronometer.start();

                    recordTimerTask = new RecordTimeoutTask();
                    recordTimer = new Timer(true);
                    // With 300 seconds this fires after 301000 ms, one second past the limit.
                    // Timer(true) runs as a daemon thread, so it does not keep the process alive.
                    recordTimer.schedule(recordTimerTask, videoRecordSeconds * 1000 + 1000);      //录像时长上限后1秒执行
                } else {
                    videoSavePath = null;
                }
            }
        } else {
            if (isRecording) {                     //停止录像
                isRecording = false;
                cameraPreview.stopRecording();

                portraitCaptureBar.setVisibility(View.VISIBLE);
                if (!"camera2".equals(requestType))
                    photoModeButton.setVisibility(View.VISIBLE);
                if ("remote".equals(requestType))
                    remoteControlBar.setVisibility(View.VISIBLE);

                portraitRecordButton.setImageResource(R.drawable.btn_record_rec);

                stopBlinkAnimation(recordAnimView);

                String tempTime = recordChronometer.getText().toString();
                Logger.i(TAG_CAMERA, "test tempTime:" + tempTime, false);
                recordChronometer.stop();
                recordChronometer.setBase(SystemClock.elapsedRealtime());    //系统开机至今的毫秒
                stopRecordTimer();
                if (StringUtils.isEmpty(tempTime) || "00:00".equals(tempTime) || "00:01".equals(tempTime)) {
                    showToast2(R.string.v_scr_recorder_time2_tip_txt);
                } else {
                    //显示视频预览布局
                    startVideoPlayback();
                }
            } else {                                  //开始录像
                // The file name has one-second resolution, for example VID_ followed by the date
                // and time and .mp4.
                videoSavePath = StoragePaths.captureDir + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                Logger.i(TAG_CAMERA, "processClickVideoRecord--->videoSavePath:" + videoSavePath, false);
                isRecording = cameraPreview.startRecording(videoSavePath);

                if (isRecording) {
                    portraitCaptureBar.setVisibility(View.GONE);
                    photoModeButton.setVisibility(View.INVISIBLE);
                    if ("remote".equals(requestType))
                        remoteControlBar.setVisibility(View.GONE);

                    portraitRecordButton.setImageResource(R.drawable.btn_record_stop);
                    startBlinkAnimation(recordAnimView);

                    recordChronometer.setBase(SystemClock.elapsedRealtime());//SystemClock.elapsedRealtime()是开机到现在的毫秒数
                    recordChronometer.start();

                    recordTimerTask = new RecordTimeoutTask();
                    recordTimer = new Timer(true);
                    recordTimer.schedule(recordTimerTask, videoRecordSeconds * 1000 + 1000);      //录像时长上限后1秒执行
                } else {
                    videoSavePath = null;
                }
            }
        }
    }

    /**
     * 连接远程端并开始推送相机画面
     */
    private void connectRemoteCamera() {
        // Sends status 33 to the host, then starts streaming; the outcome arrives in
        // cameraProjectListener.
        reportStatus(33);

        if (StringUtils.isEmpty(remoteIp) || remotePort == -1) {
            showToast2(R.string.akc_snapshot_cameral_fail_tip_txt);
        } else {
            if (uiHandler != null) {
                // Removes any connect timeout left from an earlier attempt before the new one
                // starts.
                uiHandler.removeMessages(MSG_CAMERA_PROJECT_CONNECT);
            }

            cameraPreview.startStreaming(remoteIp, remotePort, cameraProjectListener);
        }
    }

    /**
     * 播放录制的视频
     */
    private void startVideoPlayback() {
        // Shows the recorded file in the VideoView. The overlay stays until the player is
        // prepared; then playback and the 300 ms progress loop start automatically.
        showProgress2();

        playPauseButton.setImageResource(R.drawable.btn_stop);

        seekPosition = 0;
        lastPlaybackPosition = 0;
        playbackSeekBar.setProgress(0);
        videoPlayer.setVideoPath(videoSavePath);
        // The video surface is drawn above the camera preview surface, so the recording is visible
        // over it.
        videoPlayer.setZOrderOnTop(true);
        videoPlayer.setZOrderMediaOverlay(true);
        videoContainer.setVisibility(View.VISIBLE);
        videoPlayer.setVisibility(View.VISIBLE);

        portraitControlBar.setVisibility(View.INVISIBLE);
        landscapeControlBar.setVisibility(View.INVISIBLE);
        portraitCaptureBar.setVisibility(View.INVISIBLE);
        // Remote and album buttons are hidden only if they were showing; the retake and INIT paths
        // restore them.
        if (remoteControlBar.getVisibility() == View.VISIBLE)
            remoteControlBar.setVisibility(View.INVISIBLE);

        if (albumPickerBar.getVisibility() == View.VISIBLE)
            albumPickerBar.setVisibility(View.INVISIBLE);

        // Once prepared, playback starts from 0 and the progress loop restarts, after removing any
        // pending update so only one loop runs.
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.i(TAG_CAMERA, "processVideoPreview--->onPrepared....", false);
                try {
                    dismissProgress2();
                    playPauseButton.setImageResource(R.drawable.btn_play);

                    lastPlaybackPosition = 0;
                    videoPlayer.start();
                    if (uiHandler != null) {
                        uiHandler.removeMessages(MSG_UPDATE_PLAYER);
                        uiHandler.sendEmptyMessage(MSG_UPDATE_PLAYER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // After a seek from the seek bar or the play button, playback resumes if it is
                    // paused and the progress loop restarts.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer player) {
                            Logger.i(TAG_CAMERA, "processVideoPreview--->onSeekComplete....", false);
                            if (!videoPlayer.isPlaying()) {
                                videoPlayer.start();

                                if (uiHandler != null) {
                                    uiHandler.removeMessages(MSG_UPDATE_PLAYER);
                                    uiHandler.removeMessages(MSG_UPDATE_PLAYER);
                                    uiHandler.sendEmptyMessage(MSG_UPDATE_PLAYER);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting to -1 makes the next play tap restart from the beginning instead of
                // seeking.
                seekPosition = -1;
                lastPlaybackPosition = 0;

                Logger.i(TAG_CAMERA, "processVideoPreview--->onCompletion....", false);
                try {
                    if (videoPlayer == null || videoPlayer.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (isFinishing()) {
                        return;
                    }

                    playPauseButton.setImageResource(R.drawable.btn_stop);

                    if (uiHandler != null) {
                        // A 300 ms delay lets the last progress poll finish before the bar is set
                        // to full.
                        uiHandler.sendEmptyMessageDelayed(MSG_STOP_UPDATA_PLAYER, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {//监听播放出错
                // Clears the positions and stops the progress loop. Returning false leaves the
                // error to VideoView's own handling.
                seekPosition = -1;
                lastPlaybackPosition = 0;
                dismissProgress2();

                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_UPDATE_PLAYER);
                }

                Logger.i(TAG_CAMERA, "processVideoPreview--->onError....", false);
                return false;
            }
        });
    }

    /**
     * 对相机组件及其他资源的释放操作
     */
    private void cleanupCameraResources() {
        // Called from onDestroy; the null check covers an activity that finished before its views
        // were bound.
        stopRecordTimer();
        if (cameraPreview != null) {
            cameraPreview.releaseResources();
        }

        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_CAMERA_PROJECT_CONNECT);
            uiHandler.removeMessages(MSG_CAMERA_PROJECT);
        }
    }

    /**
     * 向宿主上报操作状态
     */
    private void reportStatus(int action) {
        // The host listener can be absent; its failures are only logged, so a status report cannot
        // break capture.
        try {
            if (AiclassManager.getInstance().getHostListener() != null) {
                AiclassManager.getInstance().getHostListener().onStatus(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单个结果返回
     */
    private void returnSingleResult(String retType, String retPath) {
        // A null path gives an empty list, never a list that holds null.
        ArrayList<String> retPaths = new ArrayList<String>();
        if (retPath != null)
            retPaths.add(retPath);

        returnResult(retType, retPaths);
    }

    /**
     * 返回结果并结束页面
     */
    private void returnResult(String retType, ArrayList<String> retPath) {
        // The caller reads "retType" (PIC or VIDEO), "retAction" (possibly null) and "retPath".
        // finish() runs in finally, so the screen closes even if building the result fails.
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("retType", retType);
            bundle.putString("retAction", returnAction);

            bundle.putStringArrayList("retPath", retPath);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * 裁剪截图，获取裁剪图片路径并返回
     */
    private void cropAndReturn() {
        // Crops at quality 90 in uCrop's default format. A path is returned only if the output
        // file exists; every failure returns an empty PIC result with a toast.
        CropImageView cropView = cropImageView;
        if (cropView == null) {
            ToastUtils.showShort(R.string.akc_snapshot_cropfail_tip_txt);
            returnSingleResult("PIC", null);
        } else {
            try {
                cropView.cropAndSaveImage(UCropActivity.DEFAULT_COMPRESS_FORMAT, 90,
                        new BitmapCropCallback() {
                            @Override
                            public void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
                                if (resultUri != null && FileOperateUtil.isFileExist(resultUri.getPath())) {
                                    returnSingleResult("PIC", resultUri.getPath());
                                } else {
                                    ToastUtils.showShort(R.string.akc_snapshot_nofile_tip_txt);
                                    returnSingleResult("PIC", null);
                                }
                            }

                            @Override
                            public void onCropFailure(Throwable e) {
                                ToastUtils.showShort(R.string.akc_snapshot_cropfail_tip_txt);
                                returnSingleResult("PIC", null);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort(R.string.akc_snapshot_cropnull_tip_txt);
                returnSingleResult("PIC", null);
            }
        }
    }

    /**
     * 将已经校准的图片保存到本地，并返回本地图片路径
     */
    private String savePhotoCapture() {
        // Saves captureBitmap as PIC_ plus a timestamp with .jpg, adding _1, _2 and so on while a
        // file with that name exists, for example two shots in the same second. It returns null if
        // there is no bitmap, the save throws, or no file exists afterwards.
        String filePath = null;
        if (captureBitmap != null && !captureBitmap.isRecycled()) {
            try {
                originBitmapWidth = captureBitmap.getWidth();
                originBitmapHeight = captureBitmap.getHeight();

                Logger.i(TAG_CAMERA,
                        "savePhotoCaptureFile--->originBitmapW:" + originBitmapWidth + " ,originBitmapH:" + originBitmapHeight, false);

                //照片文件保存
                String baseName = StoragePaths.captureDir + "PIC_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                filePath = baseName + ".jpg";
                for (int i = 1; FileOperateUtil.isFileExist(filePath); i++) {
                    filePath = baseName + "_" + i + ".jpg";
                }

                BitmapFileManager.getInstance().saveBitmap(captureBitmap, filePath);

                if (FileOperateUtil.isFileExist(filePath)) {  //照片存在
                    Logger.i(TAG_CAMERA, "savePhotoCaptureFile--->filePath...." + filePath, false);
                } else {
                    filePath = null;
                }
            } catch (Throwable e) {
                filePath = null;
                Logger.i(TAG_CAMERA, "savePhotoCaptureFile--->exception...." + e.getMessage(), false);
            }
        } else {
            Logger.i(TAG_CAMERA, "savePhotoCaptureFile--->captureBitmap is null....", false);
        }

        return filePath;
    }

    /**
     * 闪烁效果展示
     */
    private void startBlinkAnimation(View targetView) {
        try {
            // Fades from opaque to clear in 300 ms and back, repeating forever until
            // stopBlinkAnimation clears it.
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);

            targetView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止闪烁效果展示
     */
    private void stopBlinkAnimation(View targetView) {
        try {
            // Clearing the animation leaves the view fully opaque again.
            targetView.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
