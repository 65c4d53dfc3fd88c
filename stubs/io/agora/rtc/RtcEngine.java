// Stand-in for Agora's RTC SDK 3.x (io.agora.rtc, not served here; its engine needs Agora's native
// libraries and cloud). A plain local engine that keeps the channel, role and video canvases and
// fires the event handler's callbacks on the main thread as its state changes. It reaches no
// network, so remote users only appear when their events are delivered to the handler.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Only records the channel, uid, role and canvases and posts the handler's callbacks to the main
 * looper; unlike Agora's engine, it draws no video.
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;

    private final IRtcEngineEventHandler handler;
    private int channelProfile;
    private boolean videoEnabled;
    private VideoEncoderConfiguration encoderConfiguration;
    private int role = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean frontCamera = true;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new Exception("Failed to initialize Agora Rtc Engine: invalid context or appId");
        }
        return new RtcEngine(handler);
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    /**
     * The token is ignored here, while Agora's engine uses it to authenticate the join.
     */
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_REFUSED;
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1000 + new Random().nextInt(Integer.MAX_VALUE - 1000);
        joinedAt = SystemClock.elapsedRealtime();
        final int joinedUid = uid;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, joinedUid, 0);
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        channel = null;
        remoteCanvases.clear();
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public synchronized int setClientRole(final int newRole) {
        final int oldRole = role;
        role = newRole;
        if (channel != null && oldRole != newRole) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onClientRoleChanged(oldRole, newRole);
                }
            });
        }
        return 0;
    }

    /** A null canvas, or one without a view, unbinds the local video. */
    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        // The canvas is only stored, whereas Agora's engine renders the local camera into its
        // view.
        localCanvas = canvas != null && canvas.view != null ? canvas : null;
        return 0;
    }

    /** A canvas without a view unbinds that user's video. */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    public int switchCamera() {
        // Only a flag flips here, whereas Agora's engine switches between the cameras.
        frontCamera = !frontCamera;
        return 0;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
