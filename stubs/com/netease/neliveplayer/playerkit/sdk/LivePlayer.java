// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here; the real one
// decodes with native code). A plain player that reaches the stream's host and port and moves
// through its states: preparing, then prepared and playing once the host accepts a connection,
// paused, stopped, or an error (a bad url, an unreachable host) after its auto-retries. It decodes
// nothing; a snapshot is a plain frame of the render view's size. Observers are called on the
// main thread.
package com.netease.neliveplayer.playerkit.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.netease.neliveplayer.playerkit.sdk.model.AutoRetryConfig;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.IRenderView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only onPreparing, onPrepared, onFirstVideoRendered, onStateChanged and onError are ever called
 * here. The buffering, first-audio, decoder-open and HTTP-info callbacks that the real player
 * sends never come from this stub.
 */
public class LivePlayer {
    static final int ERROR_PARSE = -10001;
    static final int ERROR_PREPARE_TIMEOUT = -10002;
    static final int ERROR_RTMP_CONNECT = -1001;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private enum State {IDLE, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, ERROR}

    private final String url;
    private final VideoOptions options;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LivePlayerObserver> observers = new CopyOnWriteArrayList<>();
    private State state = State.IDLE;
    /** Bumped by every open and stop, so a late result of an older attempt is dropped. */
    private int attempt;
    private int retries;
    private AutoRetryConfig retryConfig;
    private IRenderView renderView;
    private VideoScaleMode scaleMode = VideoScaleMode.FULL;
    private boolean mute;
    private long playedMs;
    private long playingSince;
    private long syncBase;

    LivePlayer(String url, VideoOptions options) {
        this.url = url;
        this.options = options;
    }

    public void registerPlayerObserver(LivePlayerObserver observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public void setupRenderView(IRenderView view, VideoScaleMode mode) {
        renderView = view;
        scaleMode = mode;
    }

    public void setVideoScaleMode(VideoScaleMode mode) {
        scaleMode = mode;
    }

    public void setMute(boolean mute) {
        // The flag is only kept. This stub plays no audio, so muting changes nothing, unlike the
        // real player.
        this.mute = mute;
    }

    public void setAutoRetryConfig(AutoRetryConfig config) {
        retryConfig = config;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public void start() {
        if (state == State.PAUSED) {
            setState(State.PLAYING, 0);
        } else if (state == State.IDLE || state == State.STOPPED || state == State.ERROR) {
            retries = 0;
            open();
        }
    }

    public void stop() {
        attempt++;
        if (state != State.IDLE && state != State.STOPPED) {
            setState(State.STOPPED, 0);
        }
    }

    /** Back in the foreground: a player paused by onActivityStop plays on. */
    public void onActivityResume(boolean resumePlay) {
        if (resumePlay && state == State.PAUSED) {
            setState(State.PLAYING, 0);
        }
    }

    /** Into the background: playing on there or pausing. */
    public void onActivityStop(boolean playOnBackground) {
        if (!playOnBackground && state == State.PLAYING) {
            setState(State.PAUSED, 0);
        }
    }

    public long getCurrentPosition() {
        // This counts only wall time spent in PLAYING, not the media clock the real player
        // reports. For example, 3 s playing, then a pause, then 2 s more gives 5000.
        return playedMs + (state == State.PLAYING ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    /** The stream's wall-clock time at the current position; -1 without sync or before playing. */
    public long getCurrentSyncTimestamp() {
        return options.isSyncOpen && syncBase > 0 ? syncBase + getCurrentPosition() : -1;
    }

    /** A frame of the render view's size once the stream is open, else null. */
    public Bitmap getSnapshot() {
        if (!(renderView instanceof View) || (state != State.PLAYING && state != State.PAUSED)) {
            return null;
        }
        View view = (View) renderView;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    private void open() {
        final int id = ++attempt;
        setState(State.PREPARING, 0);
        for (LivePlayerObserver o : observers) {
            o.onPreparing();
        }
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        final String scheme = uri != null && uri.getScheme() != null ? uri.getScheme().toLowerCase() : "";
        final String host = uri != null ? uri.getHost() : null;
        final int port = uri == null ? -1 : uri.getPort() > 0 ? uri.getPort() : defaultPort(scheme);
        if (TextUtils.isEmpty(host) || port < 0) {
            main.post(() -> onOpenResult(id, ERROR_PARSE));
            return;
        }
        new Thread(() -> {
            int result = 0;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                result = "rtmp".equals(scheme) ? ERROR_RTMP_CONNECT : ERROR_PREPARE_TIMEOUT;
            }
            final int what = result;
            main.post(() -> onOpenResult(id, what));
        }, "LivePlayer-open").start();
    }

    private static int defaultPort(String scheme) {
        switch (scheme) {
            case "rtmp":
                return 1935;
            case "http":
                return 80;
            case "https":
                return 443;
            case "rtsp":
                return 554;
            default:
                return -1;
        }
    }

    private void onOpenResult(int id, int what) {
        if (id != attempt) {
            return;
        }
        if (what == 0) {
            setState(State.PREPARED, 0);
            MediaInfo info = new MediaInfo(options.hardwareDecode ? "MediaCodec" : "software");
            for (LivePlayerObserver o : observers) {
                o.onPrepared(info);
            }
            // The sync base is the device clock at the moment playing starts, not a timestamp
            // carried in the stream as the real player reads it.
            syncBase = System.currentTimeMillis();
            setState(State.PLAYING, 0);
            for (LivePlayerObserver o : observers) {
                o.onFirstVideoRendered();
            }
        } else if (retryConfig != null && retries < retryConfig.count) {
            long[] delays = retryConfig.delayArray;
            long delay = delays != null && retries < delays.length ? delays[retries] : retryConfig.delayDefault;
            retries++;
            if (retryConfig.retryListener != null) {
                retryConfig.retryListener.onRetry(what, 0);
            }
            main.postDelayed(() -> {
                if (id == attempt) {
                    open();
                }
            }, delay);
        } else {
            setState(State.ERROR, what);
            for (LivePlayerObserver o : observers) {
                o.onError(what, 0);
            }
        }
    }

    private void setState(State next, int cause) {
        if (state == State.PLAYING) {
            playedMs += SystemClock.elapsedRealtime() - playingSince;
        } else if (next == State.PLAYING) {
            playingSince = SystemClock.elapsedRealtime();
        }
        if (next == State.STOPPED || next == State.ERROR) {
            playedMs = 0;
            syncBase = 0;
        }
        state = next;
        StateInfo info = new StateInfo(cause);
        for (LivePlayerObserver o : observers) {
            o.onStateChanged(info);
        }
    }
}
