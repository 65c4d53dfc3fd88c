/*
 * Static lookup tables of Agora encoder sizes and mirror-mode constants, each read by a zero-based
 * index.
 */
package cn.com.obretec.smartedu.aiclass.livecall;

import io.agora.rtc.Constants;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Encoder sizes and mirror modes that AgoraLiveManager picks from by index.
 */
public class LiveVideoConfig {
    /**
     * Four sizes in ascending order at indices 0 to 3, so index 2 is 640x360; any index outside 0
     * to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            new VideoEncoderConfiguration.VideoDimensions(320, 240),
            new VideoEncoderConfiguration.VideoDimensions(480, 360),
            new VideoEncoderConfiguration.VideoDimensions(640, 360),
            new VideoEncoderConfiguration.VideoDimensions(1280, 720)
    };

    /**
     * Three modes: index 0 is auto, 1 is enabled and 2 is disabled.
     */
    public static final int[] MIRROR_MODES = {
            Constants.VIDEO_MIRROR_MODE_AUTO,
            Constants.VIDEO_MIRROR_MODE_ENABLED,
            Constants.VIDEO_MIRROR_MODE_DISABLED
    };
}
