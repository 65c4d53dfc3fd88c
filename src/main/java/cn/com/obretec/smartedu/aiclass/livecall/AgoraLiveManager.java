/*
 * Runs one shared live-video session on a single RTC engine and shows each participant's video as
 * a draggable tile inside a host RelativeLayout. Callers start with joinChannel or startBroadcast.
 * These lazily create the engine, tear down any previous session and join as audience;
 * startBroadcast then switches to broadcaster and renders the local preview. Engine callbacks post
 * placeholder, render and removal work to the container's UI thread, and tile callbacks swap,
 * resize or close tiles. All tiles live in one uid-keyed map, and the teacher and local tiles take
 * turns in one on-screen slot: rendering, swapping or removing one of them detaches or restores
 * the other.
 */
package cn.com.obretec.smartedu.aiclass.livecall;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;
import cn.com.obretec.smartedu.aiclass.view.DragLiveView;

import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static io.agora.rtc.video.VideoCanvas.RENDER_MODE_FIT;
import static io.agora.rtc.video.VideoCanvas.RENDER_MODE_HIDDEN;

public class AgoraLiveManager {
    private static final String TAG = "AgoraLive";
    /**
     * Uids that also serve as map keys. A uid matching none of these takes the generic placement
     * branch of renderDragLiveView.
     */
    private static final int VIDEO_CODE_TEACHER = 1;
    private static final int VIDEO_CODE_LOCAL = 2;
    private static final int VIDEO_CODE_STUDENT_ANCHOR = 9;
    /**
     * Indexes into LiveVideoConfig's dimension and mirror-mode arrays, read by
     * applyVideoEncoderConfig and renderDragLiveView.
     */
    private static final int VIDEO_DIMENSION_INDEX = 2;
    private static final int VIDEO_MIRROR_INDEX = 0;

    /**
     * Created lazily by getInstance and never cleared, so the engine, the tile map and the stored
     * channel credentials persist across sessions.
     */
    private static AgoraLiveManager instance;
    /**
     * Created once by initEngine; releaseAndLeave leaves the channel but keeps the engine for the
     * next join.
     */
    private RtcEngine engine; //声网直播对象
    /**
     * Created together with the engine, so it is null until the first successful initEngine. An
     * entry may hold a tile that is not attached to the container, such as a teacher tile kept
     * behind the local one.
     */
    private Map<Integer, DragLiveView> views; //用于显示在行视图容器里的直播视图
    /**
     * Replaced on every joinChannelAfterInit; every engine callback that changes views posts its
     * work through this container.
     */
    private RelativeLayout container; //行视图容器
    /**
     * Written only by joins with uid 0, and reused by rejoinAsAudience and the leave dialog to
     * come back as audience with uid 0.
     */
    private String channelName;
    private String token;
    /**
     * Only one leave dialog is tracked; dismissDialog closes it before a new one is built and
     * whenever the session is torn down.
     */
    private AlertDialog dialog;
    /**
     * Set from onJoinChannelSuccess; after a join with uid 0 this is the uid the engine assigned.
     */
    private long localUid;
    /**
     * Kept so that a student-anchor tile rendered after the name arrives still shows it; cleared
     * when that tile goes offline.
     */
    private String anchorName;

    private LiveCloseListener closeListener;

    private AgoraLiveManager() {
    }

    public void setCloseListener(LiveCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Always stores the name. It is pushed to a tile only for the student-anchor type, a non-empty
     * name and an existing anchor tile; otherwise renderDragLiveView applies the stored name when
     * that tile is created.
     */
    public void setAnchorName2(int liveType, String anchorName) {
        this.anchorName = anchorName;
        if (!TextUtils.isEmpty(anchorName) && liveType == VIDEO_CODE_STUDENT_ANCHOR) {
            if (views.get(VIDEO_CODE_STUDENT_ANCHOR) != null) {
                DragLiveView liveView = views.get(VIDEO_CODE_STUDENT_ANCHOR);
                liveView.setAnchorName(anchorName);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public synchronized static AgoraLiveManager getInstance() {
        if (instance == null) {
            instance = new AgoraLiveManager();
        }
        return instance;
    }

    /**
     * 发起直播
     *
     * @param appId       appId
     * @param channelName
     * @param token
     * @param uid
     * @param rl          直播视图容器
     * @return
     */
    public boolean startBroadcast(String appId, String channelName, String token, int uid, RelativeLayout rl) {
        // Joins first as audience, because joinChannelAfterInit forces that role, then promotes to
        // broadcaster and renders the local preview. The result is false if either the join or the
        // rendering fails.
        boolean joinRet = joinChannel(appId, channelName, token, uid, rl);
        Logger.i(TAG, "startBroadcast--->joinRet:" + joinRet, true);
        if (!joinRet) {
            return false;
        }
        RtcEngine rtcEngine = engine;
        rtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        return renderDragLiveView(uid, true, false);
    }


    /**
     * rejoin as audience;
     *
     * @return
     */
    public boolean rejoinAsAudience(int liveType) {

        // Only the student-anchor type is handled. The dialog is closed, and if the anchor tile
        // exists and reports its controls shown (the state removeDragLiveView treats as local
        // video), the session is rejoined with uid 0 on the stored channel and token. Every other
        // case returns false without leaving.
        boolean ret = false;
        if (liveType == VIDEO_CODE_STUDENT_ANCHOR) {
            dismissDialog();
            if (views.get(VIDEO_CODE_STUDENT_ANCHOR) != null) {
                DragLiveView liveView = views.get(VIDEO_CODE_STUDENT_ANCHOR);
                if (liveView != null && liveView.isControlsShown()) {
                    joinChannelAfterInit(channelName, token, 0, container);
                    ret = true;
                }
            }
        }

        return ret;

    }

    /**
     * 是否有学生主播视图
     *
     * @return
     */
    public boolean hasAnchorView() {

        // Checks for null first because the map does not exist until the engine is first created.
        return views != null && views.get(VIDEO_CODE_STUDENT_ANCHOR) != null;

    }

    /**
     * Callbacks that change views wrap the work in container.post so it runs on the UI thread.
     * Each surrounding try covers only the post call itself; the posted methods catch their own
     * errors.
     */
    private IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int err) {
            Logger.i(TAG, "mRtcEventHandler onError-->:" + err, true);
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
            Logger.i(TAG, "mRtcEventHandler onJoinChannelSuccess-->channel:" + channel + ", uid:" + uid + ", elapsed:" + elapsed, true);
            localUid = uid;
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            Logger.i(TAG, "mRtcEventHandler onFirstRemoteVideoDecoded-->uid:" + uid + ", w:" + width + ",h: " + height + ", elapsed:" + elapsed, true);
            try {
                // Replaces any placeholder tile for this uid, because renderDragLiveView removes
                // the tile already stored under the same key.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        renderDragLiveView(uid, false, false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "mRtcEventHandler onFirstRemoteVideoDecoded render exception...." + e.getLocalizedMessage());
            }

        }

        @Override
        public void onUserOffline(final int uid, final int reason) {

            Logger.i(TAG, "mRtcEventHandler onUserOffline-->uid:" + uid + ", reason:" + reason, true);
            try {
                // When the departing uid is the teacher, removeDragLiveView also ends the whole
                // session.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDragLiveView(uid, reason);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "mRtcEventHandler onUserOffline-->exception...", e);
            }

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            Logger.i(TAG, "mRtcEventHandler onLeaveChannel-->", true);
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Logger.i(TAG, "mRtcEventHandler onUserJoined-->uid:" + uid + ", elapsed:" + elapsed, true);

            // Only the teacher gets a placeholder on join; other users appear only once their
            // first frame is decoded.
            if (uid == VIDEO_CODE_TEACHER) {
                try {
                    if (views.get(VIDEO_CODE_TEACHER) == null) {
                        //先显示占位图，首帧解码后再渲染视频
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                renderDragLiveView(uid, false, true);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.w(TAG, "mRtcEventHandler onFirstRemoteVideoDecoded render exception...." + e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onWarning(int warn) {
            Logger.i(TAG, "mRtcEventHandler onWarning-->:" + warn, true);
        }
    };


    private DragLiveView.LiveOptListener liveOptListener = new DragLiveView.LiveOptListener() {

        @Override
        public void onVideoToggle(int uid) {
            //交换视图
            swapViews(uid);
        }

        @Override
        public void onSwitchLive(int uid) {
            //关闭连麦确认

            Context ctx = container.getContext();
            showLeaveDialog(ctx, uid);

        }

        @Override
        public void onClose() {
            //切换摄像头
            if (engine != null) {
                engine.switchCamera();
            }


        }

        @Override
        public void onLayoutChanged(int uid) {

            // Finds the tile competing with the one whose layout changed. For the teacher or local
            // tile, that is the anchor tile. For the anchor, it is the local tile, or the teacher
            // tile when there is no local tile, or when the local tile is detached while the
            // teacher's is attached. The competitor leaves full screen and the changed tile comes
            // to the front; with one tile or fewer there is nothing to arbitrate.
            try {
                if (views.size() <= 1) {
                    return;
                }
                DragLiveView liveView = null;
                if (uid == VIDEO_CODE_TEACHER || uid == VIDEO_CODE_LOCAL) {
                    liveView = views.get(VIDEO_CODE_STUDENT_ANCHOR);
                } else if (uid == VIDEO_CODE_STUDENT_ANCHOR) {
                    liveView = views.get(VIDEO_CODE_LOCAL);
                    if (liveView == null) {
                        liveView = views.get(VIDEO_CODE_TEACHER);
                    } else {
                        DragLiveView liveView2 = views.get(VIDEO_CODE_TEACHER);
                        if (liveView2 != null && liveView.getParent() == null && liveView2.getParent() != null) {
                            liveView = liveView2;
                        }
                    }
                }

                if (liveView != null && liveView.isFullScreen()) {
                    liveView.toggleFullScreen();
                }
                if (views.get(uid) != null) {
                    views.get(uid).bringToFront();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };

    /**
     * 显示关闭连麦提示确认弹窗
     *
     * @param ctx
     * @param uid
     */
    private void showLeaveDialog(Context ctx, final int uid) {
        // Confirming rejoins as audience with uid 0 on the stored channel, which drops every tile,
        // then tells closeListener which uid asked. If the dialog cannot be built or shown, the
        // same leave runs at once without asking.
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("温馨提示");
            builder.setMessage("确定关闭连麦吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    joinChannelAfterInit(channelName, token, 0, container);

                    if (closeListener != null) {
                        closeListener.onLeaveConfirmed(uid);
                    }

                }
            });

            builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog tmpDialog = builder.create();
            dialog = tmpDialog;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            joinChannelAfterInit(channelName, token, 0, container);
            if (closeListener != null) {
                closeListener.onLeaveConfirmed(uid);
            }
        }


    }

    /**
     * Swallows any exception, so teardown paths can call it unconditionally.
     */
    private void dismissDialog() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
        }

    }

    private void applyVideoEncoderConfig() {
        // Fixed encoder settings: the dimension at VIDEO_DIMENSION_INDEX, 15 fps and adaptive
        // orientation, applied once when the engine is created.
        VideoEncoderConfiguration cfg = new VideoEncoderConfiguration(LiveVideoConfig.VIDEO_DIMENSIONS[VIDEO_DIMENSION_INDEX],
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
        engine.setVideoEncoderConfiguration(cfg);

    }

    /**
     * Does nothing if an engine already exists, so later calls return true even with a different
     * appId. On failure the engine is reset to null and false is returned. The tile map is created
     * only here, alongside the engine.
     */
    private synchronized boolean initEngine(String agoraAppId) {
        try {
            if (engine == null) {
                engine = RtcEngine.create(VLibBaseApplication.getInstance(), agoraAppId, rtcEventHandler);
                engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                engine.enableVideo();
                applyVideoEncoderConfig();
                views = new ConcurrentHashMap<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            engine = null;
            Logger.w(TAG, "agora initEngine exception....", e);
            return false;
        }
        return true;
    }


    /**
     * Every join first runs releaseAndLeave, so switching channels or uids drops all tiles and
     * leaves the current channel before joining. A negative joinChannel result is an engine error
     * code and yields false.
     */
    private boolean joinChannelAfterInit(String name, String token, int uid, RelativeLayout rl) {
        Logger.i(TAG, "agora joinChannelAfterInit-->name:" + name + ", token:***, uid:" + uid, true);
        releaseAndLeave();
        try {
            container = rl;
            int joinResult = engine.joinChannel(token, name, "", uid);
            if (joinResult < 0) {
                Logger.w(TAG, "agora joinChannelAfterInit-->joinChannel error:" + joinResult);
                return false;
            }
            // Every join starts as audience; startBroadcast switches to broadcaster afterwards.
            engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            if (uid == 0) {
                channelName = name;
                this.token = token;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "agora joinChannelAfterInit-->exception...", e);
            return false;
        }
        return true;
    }


    public boolean joinChannel(String agoraAppId,
                               String name,
                               String token,
                               int uid,
                               RelativeLayout rl) {

        boolean ret = true;
        Logger.i(TAG, "agora joinChannel-->appId:" + agoraAppId + ", name:" + name + ", token:***, uid:" + uid, true);
        // Only these three strings are checked; uid and container pass through unchecked.
        if (TextUtils.isEmpty(agoraAppId) || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(token)) {
            ToastUtils.showShort("直播参数错误");
            return false;
        }
        //init the engine
        initEngine(agoraAppId);
        if (engine == null) {
            ToastUtils.showShort("直播sdk初始化失败");
            return false;
        }

        if (!joinChannelAfterInit(name, token, uid, rl)) {
            return false;
        }
        return ret;
    }


    private RelativeLayout.LayoutParams createLayoutParams(int liveType, boolean local) {

        // Default tile is 180 x 130 dp with 10 dp left and top margins; anchor and local tiles
        // start 150 dp from the top. For example, (9, false) yields margins of 10 dp and 150 dp,
        // while (1, false) yields 10 dp and 10 dp.
        int width = DensityUtil.dp2px(container.getContext(), 180);
        int height = DensityUtil.dp2px(container.getContext(), 130);
        int left = DensityUtil.dp2px(container.getContext(), 10);
        int top = DensityUtil.dp2px(container.getContext(), 10);
        if (liveType == (VIDEO_CODE_STUDENT_ANCHOR) || local) {

            top = DensityUtil.dp2px(container.getContext(), 150);
        }
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                width, height);

        rParams.leftMargin = left;
        rParams.topMargin = top;

        return rParams;

    }

    /**
     * 移除视图
     *
     * @param uid
     * @param reason
     */
    private void removeDragLiveView(int uid, int reason) {
        // Detaches the tile's video first. Tiles with controls shown unbind the local canvas;
        // others get a remote canvas with no view for this uid. The tile is then removed from both
        // the container and the map.
        try {
            if (views.get(uid) != null) {
                DragLiveView liveView = views.get(uid);
                try {
                    if (liveView.isControlsShown()) {
                        engine.setupLocalVideo(null);
                    } else {
                        VideoCanvas videoCanvas = new VideoCanvas(null, RENDER_MODE_HIDDEN, uid);
                        engine.setupRemoteVideo(videoCanvas);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                container.removeView(liveView);
                views.remove(uid);

                // When the local tile goes, the teacher tile kept behind it is reattached at the
                // local tile's params and full-screen state. If the local tile had no params,
                // defaults are used.
                if (uid == VIDEO_CODE_LOCAL && views.get(VIDEO_CODE_TEACHER) != null) {
                    //add teacher to container
                    DragLiveView liveView2 = views.get(VIDEO_CODE_TEACHER);
                    if (liveView2.getParent() == null) {
                        RelativeLayout.LayoutParams params;

                        if (liveView.getLayoutParams() != null) {
                            params = (RelativeLayout.LayoutParams) liveView.getLayoutParams();
                        } else {

                            params = createLayoutParams(VIDEO_CODE_TEACHER, false);
                        }

                        container.addView(liveView2, params);
                        liveView2.setFullScreen(liveView.isFullScreen());
                    }
                    // The teacher's zoom-in control is shown only while a local tile exists:
                    // renderDragLiveView and swapViews turn it on, and this turns it off.
                    liveView2.setZoomInVisible(false);
                    adjustZOrder(liveView2);

                }
            }
            // The teacher leaving ends the whole session: all tiles are dropped and the channel is
            // left, even if the teacher had no tile.
            if (uid == VIDEO_CODE_TEACHER) {

                releaseAndLeave();
            }
            // A departing anchor clears its stored name and closes any pending leave dialog.
            if (uid == VIDEO_CODE_STUDENT_ANCHOR) {
                anchorName = "";
                dismissDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "removeDragLiveView exception....", e);
        }

    }


    private void swapViews(int uid) {


        // Moves the shared slot from the toggled tile to the other one. The toggled tile is
        // removed, and the other is attached with the toggled tile's params (or defaults) and its
        // full-screen state. Toggling the local tile also shows the teacher's zoom-in control. If
        // the other tile is absent, nothing is attached; a uid other than teacher or local changes
        // nothing.
        RelativeLayout.LayoutParams params2 = null;
        DragLiveView liveView = null;
        DragLiveView liveView2 = null;

        try {
            if (uid == VIDEO_CODE_TEACHER) {
                liveView2 = views.get(VIDEO_CODE_TEACHER);
                params2 = (RelativeLayout.LayoutParams) liveView2.getLayoutParams();

                liveView = views.get(VIDEO_CODE_LOCAL);

            } else if (uid == VIDEO_CODE_LOCAL) {
                liveView2 = views.get(VIDEO_CODE_LOCAL);
                params2 = (RelativeLayout.LayoutParams) liveView2.getLayoutParams();

                liveView = views.get(VIDEO_CODE_TEACHER);

                liveView.setZoomInVisible(true);

            }
            if (params2 == null) {
                params2 = createLayoutParams(VIDEO_CODE_TEACHER, false);
            }
            boolean fullScreen2 = false;
            if (liveView2 != null) {
                fullScreen2 = liveView2.isFullScreen();
                container.removeView(liveView2);
            }

            if (liveView != null) {

                container.addView(liveView, params2);

                liveView.setFullScreen(fullScreen2);
                adjustZOrder(liveView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private synchronized boolean renderDragLiveView(int uid, boolean local,
                                                    boolean fake) {
        // Builds the surface: an image placeholder when fake, else a TextureView bound to the
        // engine as local or remote video. It then wraps the surface in a new tile that replaces
        // any tile stored for this uid, places it by one of three rules, and stores it in the map.
        boolean ret = true;
        try {
            View surfaceView;
            if (fake) {
                ImageView preViewSurfaceView = new ImageView(VLibBaseApplication.getInstance());
                preViewSurfaceView.setImageResource((R.mipmap.live_def_icon));
                preViewSurfaceView.setScaleType(ImageView.ScaleType.FIT_XY);
                surfaceView = preViewSurfaceView;
            } else {
                // 创建TextureView 用于视频数据的展示。
                TextureView textureView = RtcEngine.CreateTextureView(VLibBaseApplication.getInstance());
                surfaceView = textureView;
                // 初始化本地视频。
                if (local) {
                    engine.setupLocalVideo(new VideoCanvas(
                            surfaceView, RENDER_MODE_HIDDEN, uid,
                            LiveVideoConfig.MIRROR_MODES[VIDEO_MIRROR_INDEX]));
                } else {
                    engine.setupRemoteVideo(new VideoCanvas(surfaceView, RENDER_MODE_FIT,
                            uid, LiveVideoConfig.MIRROR_MODES[VIDEO_MIRROR_INDEX]));

                }
            }

            RelativeLayout.LayoutParams params;

            // The map entry is overwritten only at the end, so the checks below still see the
            // previous tiles.
            DragLiveView oldLiveView = views.get(uid);
            if (oldLiveView != null) {
                container.removeView(oldLiveView);
            }
            DragLiveView liveView = new DragLiveView(VLibBaseApplication.getInstance());

            liveView.setLiveOptListener(liveOptListener);
            params = createLayoutParams(uid, local);

            // Records the default bounds separately from the params the tile is actually added
            // with, which differ in the first branch below.
            liveView.setNormalBounds(params.width,
                    params.height, params.leftMargin, params.topMargin);

            if (fake) {
                liveView.lockBackground();
            }

            // Local tile while a teacher tile exists: the local tile takes the teacher's params
            // and full-screen state. The teacher tile is detached but kept in the map, so
            // swapViews or removeDragLiveView can restore it.
            if (uid == VIDEO_CODE_LOCAL && views.get(VIDEO_CODE_TEACHER) != null) {
                DragLiveView teacherView = views.get(VIDEO_CODE_TEACHER);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) teacherView.getLayoutParams();
                container.addView(liveView, params3);
                liveView.addContentView(surfaceView, uid, local);
                teacherView.setZoomInVisible(true);

                //如果老师视图放大，则调整老师视图为新建的
                container.removeView(teacherView);
                if (teacherView.isFullScreen()) {
                    liveView.setFullScreen(true);
                }

                adjustZOrder(liveView);

                container.setVisibility(View.VISIBLE);
            } else if (uid == VIDEO_CODE_TEACHER && views.get(VIDEO_CODE_LOCAL) != null) {
                //已有本地视图时，老师视图只保存不加入容器

                liveView.addContentView(surfaceView, uid, local);
                // Teacher tile while a local tile exists: stored unattached, inheriting the local
                // tile's full-screen state for when it is swapped in.
                liveView.setZoomInVisible(true);
                if (views.get(VIDEO_CODE_LOCAL).isFullScreen()) {
                    liveView.setFullScreen(true);
                }
                adjustZOrder(liveView);
                container.setVisibility(View.VISIBLE);
            } else {
                // Any other case attaches the tile at its default params. If an existing tile is
                // full screen (teacher checked first, then local, then anchor), it is brought back
                // above the new one.
                DragLiveView liveView2 = null;
                if (views.get(VIDEO_CODE_TEACHER) != null) {
                    liveView2 = views.get(VIDEO_CODE_TEACHER);
                } else if (views.get(VIDEO_CODE_LOCAL) != null) {
                    liveView2 = views.get(VIDEO_CODE_LOCAL);
                } else if (views.get(VIDEO_CODE_STUDENT_ANCHOR) != null) {
                    liveView2 = views.get(VIDEO_CODE_STUDENT_ANCHOR);
                }
                container.addView(liveView, params);
                liveView.addContentView(surfaceView, uid, local);
                if (uid == VIDEO_CODE_STUDENT_ANCHOR && !TextUtils.isEmpty(anchorName)) {
                    liveView.setAnchorName(anchorName);
                }
                if (liveView2 != null && liveView2.isFullScreen()) {
                    liveView2.bringToFront();
                }
                container.setVisibility(View.VISIBLE);
            }
            container.bringToFront();
            container.postInvalidate();
            views.put(uid, liveView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "renderDragLiveView exception...."
                    + e.getLocalizedMessage());
            ret = false;
        }

        return ret;

    }

    /**
     * Resolves overlap with the student-anchor tile. A full-screen tile forces the anchor out of
     * full screen and comes to the front; otherwise a full-screen anchor is brought to the front.
     */
    private void adjustZOrder(DragLiveView liveView) {

        DragLiveView liveView2 = views.get(VIDEO_CODE_STUDENT_ANCHOR);

        if (liveView.isFullScreen()) {
            if (liveView2 != null && liveView2.isFullScreen()) {
                liveView2.toggleFullScreen();
            }
            liveView.bringToFront();
        } else if (liveView2 != null && liveView2.isFullScreen()) {
            liveView2.bringToFront();

        }


    }


    /**
     * 直播视图释放
     */
    public void releaseAndLeave() {
        // Each stage has its own try, so a failure in one still lets the later ones run. Video
        // canvases are detached (local when controls are shown, otherwise remote with no view),
        // the map is cleared, the container is emptied and the channel is left. The engine itself
        // is kept for the next join.
        Logger.i(TAG, "releaseAndLeaveChannel--->");
        dismissDialog();
        try {
            if (views != null) {
                if (!views.isEmpty()) {
                    for (Integer key : views.keySet()) {

                        try {
                            if (views.get(key).isControlsShown()) {
                                engine.setupLocalVideo(null);
                            } else {
                                VideoCanvas videoCanvas = new VideoCanvas(null, RENDER_MODE_HIDDEN, key);
                                engine.setupRemoteVideo(videoCanvas);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                views.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (container != null) {
                container.removeAllViews();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (engine != null) {

                engine.leaveChannel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
