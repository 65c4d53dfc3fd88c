/*
 * A FrameLayout that inflates a live-stream player layout, builds a LivePlayer for videoPath, and
 * wires play, mute, snapshot, scale, fullscreen and aspect controls to it. Every constructor runs
 * initView, which finds the views, subscribes to phone events and starts a once-per-second
 * progress tick. A caller then sets the path and calls initPlayer, which builds the player,
 * configures retries, optionally starts PlayerService, starts playback and attaches the render
 * view. Player callbacks update the buffering indicator, keep mediaInfo for snapshots and turn
 * error codes into toasts. The exit button or release tears everything down through releasePlayer,
 * and the shared player field is null before initPlayer and after that teardown.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;
import cn.com.obretec.smartedu.aiclass.view.yunxing.receivers.EventCallback;
import cn.com.obretec.smartedu.aiclass.view.yunxing.receivers.PhoneEventManager;

import com.blankj.utilcode.util.ToastUtils;
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;
import com.netease.neliveplayer.playerkit.sdk.LivePlayerObserver;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.model.AutoRetryConfig;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceSurfaceView;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class YXLiveView extends FrameLayout {

    private static final String TAG = YXLiveView.class.getSimpleName();

    /**
     * Stream address passed to PlayerManager.buildLivePlayer in initPlayer, so it must be set
     * through setmVideoPath before that call.
     */
    protected String videoPath;
    RelativeLayout panel;
    private RelativeLayout container;
    private ImageButton exitButton;
    private TextView titleView;
    private View bufferingView;
    private ImageView playButton;
    private ImageView snapshotButton;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView;
    private ImageView muteButton, scaleButton;
    private ImageView fullscreenButton, aspectButton;
    private MediaInfo mediaInfo;
    /**
     * Set to true by the exit button just before the player is released.
     */
    private boolean exitRequested;
    private boolean hardwareDecode = false;

    /**
     * Size and margins that updateLayout restores when neither fullscreen nor fillScreen is on;
     * all stay 0 until setDefaultLayout is called.
     */
    private int defaultWidth;
    private int defaultHeight;
    private int defaultLeftMargin;
    private int defaultTopMargin;
    /**
     * Read by the play, mute, snapshot and scale listeners, the phone observer and the progress
     * tick, which all return early or report 0 when it is null.
     */
    protected LivePlayer player;
    /**
     * When true, PlayerService is neither started, stopped nor handed the player, and initPlayer
     * sets isPlayLongTimeBackground to false.
     */
    protected boolean disableBackground;
    private boolean muted = false;
    /**
     * True after VideoScaleMode.FULL was last applied by the scale button, false after FIT.
     */
    private boolean fullScale = false;

    private Uri uri;
    private String sourceType;
    private String fileName;
    private RelativeLayout bottomLayout;
    private ImageView audioIcon;
    /**
     * Each row pairs a decimal error code in column 0 with the toast text in column 1; showError
     * reads it.
     */
    public static String[][] errorMessages = {
            {"-10001", "视频解析出错"},
            {"-10002", "视频准备超时，可能视频源无法连接成功"},
            {"-10103", "系统网络断开导致视频停止播放"},
            {"-1001", "RTMP连接失败"},
            {"-10000", "未知错误"}
    };

    /**
     * Turns the code into its decimal string, e.g. -10002 becomes "-10002", and compares it with
     * column 0. Codes with no row are passed to ToastUtils.showShort with the raw number.
     */
    public void showError(int cause) {
        String causeText = "";
        causeText += cause;
        boolean find = false;
        // Linear search where the first matching row wins, so if a code appeared twice only its
        // first message would ever show.
        for (String[] errMsg : errorMessages) {
            if (errMsg[0].equals(causeText)) {
                ToastUtils.showShort(errMsg[1]);
                find = true;
                break;
            }
        }
        if (!find) {
            ToastUtils.showShort("错误码：" + cause);
        }
    }


    private AdvanceSurfaceView surfaceView;
    private AdvanceTextureView textureView;
    /**
     * Only stored and returned by its getter and setter here; it starts as "0".
     */
    private String dragable = "0";

    /**
     * Each view id must exist in R.layout.livestream, since every findViewById result is used
     * without a null check.
     */
    private void initView(Context context) {
        View rootView = inflate(context, R.layout.livestream, this);
        container = (RelativeLayout) rootView.findViewById(R.id.player_layout);
        panel = (RelativeLayout) rootView.findViewById(R.id.top_bar);
        textureView = (AdvanceTextureView) rootView.findViewById(R.id.texture_view);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.player_bottom_layout);
        exitButton = (ImageButton) rootView.findViewById(R.id.player_exit);
        exitButton.getBackground().setAlpha(0);
        titleView = (TextView) rootView.findViewById(R.id.app_video_title);

        // The title is the last path segment, e.g. a path /live/room/stream.flv gives
        // "stream.flv"; with no segments the literal text "null" is shown.
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();
            setFileName(pathSegments != null && !pathSegments.isEmpty() ? pathSegments.get(pathSegments.size() - 1)
                    : "null");
        }

        audioIcon = (ImageView) rootView.findViewById(R.id.app_audio_icon);
        // The audio icon is visible only for the "localaudio" source type, and otherwise keeps its
        // space but is not drawn.
        if (sourceType != null && sourceType.equals("localaudio")) {
            audioIcon.setVisibility(VISIBLE);
        } else {
            audioIcon.setVisibility(INVISIBLE);
        }
        bufferingView = rootView.findViewById(R.id.buffer_progressbar);
        playButton = (ImageView) rootView.findViewById(R.id.live_stop);
        playButton.setImageResource(R.drawable.play_pause);
        playButton.setOnClickListener(playClickListener);
        exitButton.setOnClickListener(exitClickListener);

        scaleButton = (ImageView) rootView.findViewById(R.id.live_screenmode);

        snapshotButton = (ImageView) rootView.findViewById(R.id.live_snapshot);
        muteButton = (ImageView) rootView.findViewById(R.id.live_voice);
        muteButton.setOnClickListener(muteClickListener);
        seekBar = (SeekBar) rootView.findViewById(R.id.live_seekbar);
        // The seek bar stays disabled, so it never takes user input in this view.
        seekBar.setEnabled(false);

        totalTimeView = (TextView) rootView.findViewById(R.id.total_time);
        totalTimeView.setText("--:--:--");
        currentTimeView = (TextView) rootView.findViewById(R.id.current_time);
        currentTimeView.setText("--:--:--");
        // Starts the self-rescheduling progress tick before any player exists; updateProgress
        // returns 0 then, so the tick repeats every 1000 ms until releasePlayer clears the
        // handler.
        progressHandler.sendEmptyMessage(1);

        snapshotButton = (ImageView) rootView.findViewById(R.id.live_snapshot);
        snapshotButton.setOnClickListener(snapshotClickListener);
        scaleButton = (ImageView) rootView.findViewById(R.id.live_screenmode);
        scaleButton.setOnClickListener(scaleClickListener);

        // The subscription lasts until releasePlayer calls observe with false.
        PhoneEventManager.getInstance().observe(phoneObserver, true);

        panel.setVisibility(GONE);

        fullscreenButton = (ImageView) findViewById(R.id.player_full);
        fullscreenButton.setOnClickListener(controlClickListener);
        aspectButton = (ImageView) findViewById(R.id.player_aspect);
        aspectButton.setOnClickListener(controlClickListener);
    }

    /**
     * 开启后台播放服务
     */
    private void startPlayerService() {
        // Runs only when hardwareDecode and disableBackground are both false, the same test used
        // by stopPlayerService and bindPlayerService, so the three stay paired.
        if (!hardwareDecode && !this.disableBackground) {
            PlayerService.start(getContext());
        }
    }

    private void stopPlayerService() {
        if (!hardwareDecode && !this.disableBackground) {
            PlayerService.stop(getContext());
            // Clears the player reference only under the same condition; releasePlayer has already
            // set it to null before calling here.
            player = null;
        }
    }

    private boolean fullscreen = false;
    private boolean fillScreen = false;

    /**
     * Message 1 drives the progress loop: each tick refreshes the current-time text and posts the
     * next tick.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long pos = updateProgress();
                Message message = obtainMessage(1);
                // The delay aligns ticks to whole seconds of playback, e.g. pos 12345 ms gives
                // 1000 - 345 = 655 ms, so the next tick lands near 13000; pos 0 gives a full 1000
                // ms.
                sendMessageDelayed(message, 1000 - (pos % 1000));
            }
        }
    };

    /**
     * Any exception from the view updates or updateLayout, such as a failed cast of the layout
     * params, is caught and printed, so the click does not propagate it.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            try {
                switch (id) {

                    // Turning the flag on hides the aspect button and texture view and shows the
                    // shrink icon, and turning it off restores them. The flag is flipped before
                    // updateLayout because that method reads it.
                    case R.id.player_full:
                        if (fullscreen) {
                            fullscreenButton.setImageResource(R.drawable.full_screen);
                            aspectButton.setVisibility(View.VISIBLE);
                            textureView.setVisibility(View.VISIBLE);
                        } else {
                            fullscreenButton.setImageResource(R.drawable.shrink_screen);
                            aspectButton.setVisibility(View.GONE);
                            textureView.setVisibility(View.GONE);
                        }
                        fullscreen = !fullscreen;
                        updateLayout();
                        break;
                    // Swaps the icon, flips fillScreen, then lets updateLayout apply the matching
                    // size.
                    case R.id.player_aspect:
                        if (fillScreen) {
                            aspectButton.setImageResource(R.drawable.aspect_original);
                        } else {
                            aspectButton.setImageResource(R.drawable.aspect_fill);
                        }
                        fillScreen = !fillScreen;
                        updateLayout();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requires the view to sit in a RelativeLayout, since its params are cast to
     * RelativeLayout.LayoutParams. fullscreen wins over fillScreen: with both true the 40x40 dp
     * branch with margins of 10 applies, and fillScreen matters again only once fullscreen is off.
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();
        if (fullscreen) {
            param.width = DensityUtil.dpToPx(getContext(), 40);
            param.height = DensityUtil.dpToPx(getContext(), 40);
            param.leftMargin = 10;
            param.topMargin = 10;
            // In the shrunken state the container is transparent; both other states paint it
            // black.
            container.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            if (fillScreen) {
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.leftMargin = 3;
                param.topMargin = 3;
            } else {
                param.width = defaultWidth;
                param.height = defaultHeight;
                param.leftMargin = defaultLeftMargin;
                param.topMargin = defaultTopMargin;
            }

            container.setBackgroundColor(Color.parseColor("#000000"));
        }
        // Setting the params requests a new layout, and postInvalidate schedules a redraw that
        // works from any thread.
        setLayoutParams(param);
        postInvalidate();
    }


    /**
     * Marks the exit and tears down the player, service, phone subscription and progress tick.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, "player_exit");
            exitRequested = true;
            releasePlayer();
        }
    };

    public void setDefaultLayout(int w, int h, int lm, int tm) {
        defaultWidth = w;
        defaultHeight = h;
        defaultLeftMargin = lm;
        defaultTopMargin = tm;
    }

    /**
     * Can be called more than once: after the first call player is null, so later calls only
     * unsubscribe phone events and clear the progress handler again.
     */
    private void releasePlayer() {

        if (player == null) {
            PhoneEventManager.getInstance().observe(phoneObserver, false);
            progressHandler.removeCallbacksAndMessages(null);
            return;
        }
        Log.i(TAG, "releasePlayer");
        // The observer and the render view are detached before the player is stopped, and the
        // texture surface is released only after the player's render view has been set to null.
        player.registerPlayerObserver(playerObserver, false);
        PhoneEventManager.getInstance().observe(phoneObserver, false);
        player.setupRenderView(null, VideoScaleMode.NONE);
        textureView.releaseSurface();
        textureView = null;
        player.stop();
        player = null;
        stopPlayerService();
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Requires a non-null player; the observer is registered before start is called.
     */
    private void startPlayback() {
        player.registerPlayerObserver(playerObserver, true);
        player.start();
    }

    /**
     * Toggles on isPlaying: a playing stream is stopped, not paused, and shows the start icon;
     * otherwise start is called again and the pause icon returns.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                playButton.setImageResource(R.drawable.play_start);
                ToastUtils.showShort("销毁播放");
                player.stop();
            } else {
                playButton.setImageResource(R.drawable.play_pause);
                ToastUtils.showShort("重新播放");
                player.start();
            }
        }

    };

    /**
     * muted mirrors the last setMute call, so the icon and the player's mute state flip together
     * on each click.
     */
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            if (!muted) {
                muteButton.setImageResource(R.drawable.voice_off);
                player.setMute(true);
                muted = true;
            } else {
                muteButton.setImageResource(R.drawable.voice_on);
                player.setMute(false);
                muted = false;
            }
        }
    };

    private LivePlayerObserver playerObserver = new LivePlayerObserver() {

        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared(MediaInfo mediaInfo) {
            // 可以在这时获取视频宽高等信息
            YXLiveView.this.mediaInfo = mediaInfo;
        }

        @Override
        public void onBuffering(int percent) {
            Log.d(TAG, "缓冲中..." + percent + "%");
        }

        @Override
        public void onVideoDecoderOpen(int delay) {

        }

        @Override
        public void onFirstVideoRendered() {

        }

        @Override
        public void onFirstAudioRendered() {

        }

        // The buffering indicator is shown at buffering start and removed at its end.
        @Override
        public void onBufferingStart() {
            bufferingView.setVisibility(VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            bufferingView.setVisibility(GONE);
        }

        // Code -10001 is toasted here directly with the same text as its table row; every other
        // code goes through showError's lookup.
        @Override
        public void onError(int what, int extra) {
            bufferingView.setVisibility(INVISIBLE);
            if (what == -10001) {
                ToastUtils.showShort("视频解析出错");
            } else {
                showError(what);
            }

        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {
            // Only a non-null state whose cause code is -10103 produces a toast; other state
            // changes are ignored.
            if(stateInfo!=null&&stateInfo.getCauseCode()==-10103)
            ToastUtils.showShort("网络已断开");
        }

        @Override
        public void onHttpResponseInfo(int code, String tips) {
            Log.i(TAG, "onHttpResponseInfo,code:" + code + " header:" + tips);
        }
    };

    private OnClickListener snapshotClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            //截图方式：当前frame存到sd卡上
            if (player == null) {
                return;
            }
            // A snapshot is attempted only for non-audio sources decoded in software; each refusal
            // toasts its own reason.
            if (!"localaudio".equals(sourceType) && !hardwareDecode) {
                getSnapshot();
            } else {
                if ("localaudio".equals(sourceType)) {
                    ToastUtils.showShort("音频播放不支持截图！");
                } else if (hardwareDecode) {
                    ToastUtils.showShort("硬件解码不支持截图！");
                }
            }

        }
    };

    private OnClickListener scaleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (player == null) {
                return;
            }
            // Alternates between FULL and FIT on each click, with the icon showing the mode the
            // next click will apply.
            if (fullScale) {
                scaleButton.setImageResource(R.drawable.live_scale_full_ratio);
                fullScale = false;
                player.setVideoScaleMode(VideoScaleMode.FIT);
            } else {
                scaleButton.setImageResource(R.drawable.live_scale_origin_ratio);
                fullScale = true;
                player.setVideoScaleMode(VideoScaleMode.FULL);
            }
        }
    };

    public String getDragable() {
        return dragable;
    }

    public void setDragable(String dragable) {
        this.dragable = dragable;
    }

    /**
     * =============================工具=================================
     */
    public long getPullyncTime() {
        // Returns -1 when there is no player; otherwise the player's current sync timestamp, which
        // initPlayer turns on through isSyncOpen.
        if (player != null) {
            return player.getCurrentSyncTimestamp();
        } else {
            return -1;
        }
    }

    /**
     * Expects a non-null player whenever mediaInfo is set; the snapshot listener checks the player
     * before calling.
     */
    public void getSnapshot() {
        if (mediaInfo == null) {
            Log.d(TAG, "mediaInfo is null,截图不成功");
            ToastUtils.showShort("截图不成功");
        } else {
            // If the decoder mode reported in onPrepared is "MediaCodec", only a toast is shown
            // and no file is written.
            if (!mediaInfo.getVideoDecoderMode().equals("MediaCodec")) {
                Bitmap sharedBitmap = null;
                sharedBitmap = player.getSnapshot();
                // The name carries the current time in milliseconds, e.g. <external
                // storage>/NESnapshot<millis>.jpg, so separate clicks get separate files.
                String mSnapshotImagePath = Environment.getExternalStorageDirectory().getPath() + "/NESnapshot" + System.currentTimeMillis() + ".jpg";
                File file = new File(mSnapshotImagePath);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                boolean saved = false;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // The format is the text after the last dot, here "jpg" from the path built
                    // above, which selects JPEG at quality 100; a "png" suffix would select PNG.
                    String format = mSnapshotImagePath.substring(mSnapshotImagePath.lastIndexOf(".") + 1, mSnapshotImagePath.length());
                    if (format.equals("jpg")) {
                        sharedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } else if (format.equals("png")) {
                        sharedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    out.flush();
                    out.close();
                    // saved becomes true only when compress, flush and close all ran without an
                    // exception; the finally block closes the stream again either way.
                    saved = true;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ToastUtils.showShort(saved ? "截图成功" : "截图不成功");
            } else {
                Log.d(TAG, "hardware decoder unsupport snapshot");
                ToastUtils.showShort("截图不支持硬件解码");
            }

        }

    }

    public boolean isFillScreen() {
        return fillScreen;
    }


    public String getmVideoPath() {
        return videoPath;
    }

    public LivePlayer getPlayer() {
        return player;
    }

    /**
     * Replaces the reference without stopping or unregistering the previous player.
     */
    public void setPlayer(LivePlayer player) {
        this.player = player;
    }

    public void setmVideoPath(String mVideoPath) {
        this.videoPath = mVideoPath;
    }

    /**
     * Shows the name centered in the title view.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        if (titleView != null) {
            titleView.setText(fileName);
        }
        titleView.setGravity(Gravity.CENTER);
    }

    /**
     * Same teardown as the exit button, except that exitRequested is left unchanged.
     */
    public void release() {
        releasePlayer();
    }

    /**
     * Hands the current player to PlayerService's static slot, which stops any different player it
     * held; call after initPlayer so the built player is the one passed.
     */
    public void bindPlayerService() {
        if (!hardwareDecode && !this.disableBackground) {
            PlayerService.setPlayer(player);
        }
    }

    /**
     * Order: build the player from videoPath, set retries, start the service, start playback with
     * the observer registered, then attach the render view. videoPath must already be set, and
     * calling again replaces the player field without stopping the earlier one.
     */
    public void initPlayer() {
        VideoOptions mOption = new VideoOptions();
        mOption.hardwareDecode = hardwareDecode;
        // Long background playback is requested unless disableBackground is set.
        mOption.isPlayLongTimeBackground = !disableBackground;
        mOption.bufferStrategy = VideoBufferStrategy.DELAY_PULL_UP;
        mOption.isSyncOpen = true;

        player = PlayerManager.buildLivePlayer(this.getContext(), videoPath, mOption);

        // count allows up to 10 retries, delayArray holds ten delays and delayDefault is 5000; the
        // retry listener does nothing.
        AutoRetryConfig config = new AutoRetryConfig();
            config.count = 10;
            config.delayDefault = 5000;
            config.delayArray = new long[]{100, 500, 3 * 1000, 3 * 1000, 3 * 1000, 3 * 1000, 3 * 1000, 3 * 1000, 5 * 1000, 5 * 1000};
            config.retryListener = new NEAutoRetryConfig.OnRetryListener() {
                @Override
                public void onRetry(int i, int i1) {

                }
            };
    player.setAutoRetryConfig(config);
        startPlayerService();

        startPlayback();

        // The surface view is used when one is set; otherwise the texture view from the layout is
        // used, both with VideoScaleMode.FULL.
        if (surfaceView == null) {
            player.setupRenderView(textureView, VideoScaleMode.FULL);
        } else {
            player.setupRenderView(surfaceView, VideoScaleMode.FULL);
        }
    }

    /**
     * Event 0 calls player.start and event 1 calls player.stop; any other value is only logged,
     * and nothing happens without a player.
     */
    private EventCallback<Integer> phoneObserver = new EventCallback<Integer>() {
        @Override
        public void onEvent(Integer event) {
            if (player == null) {
                return;
            }
            if (event.intValue() == 0) {
                player.start();
            } else if (event.intValue() == 1) {
                player.stop();
            } else {
                Log.i(TAG, "localPhoneObserver onEvent " + event);
            }
        }
    };

    /**
     * Returns the position in milliseconds, truncated to int, or 0 without a player; the progress
     * tick uses the value to time its next run.
     */
    private long updateProgress() {
        if(player==null){
            return 0;
        }
        int pos = (int) player.getCurrentPosition();
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(pos));
        }
        return pos;
    }

    /**
     * Rounds to the nearest second, e.g. 3725600 ms gives 3726 s, which is 1 h, 2 min and 6 s, so
     * "01:02:06". Hours are not wrapped, so 100 h prints as "100:00:00".
     */
    private static String formatTime(long millis) {
        int time = (int) (millis / 1000.0 + 0.5);
        int sec = time % 60;
        int min = (time / 60) % 60;
        int hour = time / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec).toString();
    }

    /**
     * Every constructor runs initView, so the layout, listeners, phone subscription and progress
     * tick exist before a caller can set a path or build the player.
     */
    public YXLiveView(Context context) {
        super(context);
        initView(context);
    }

    public YXLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YXLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
