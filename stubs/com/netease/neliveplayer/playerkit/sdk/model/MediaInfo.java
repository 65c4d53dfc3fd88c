// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): what
// onPrepared reports about the opened stream.
package com.netease.neliveplayer.playerkit.sdk.model;

public class MediaInfo {
    private final String videoDecoderMode;

    public MediaInfo(String videoDecoderMode) {
        this.videoDecoderMode = videoDecoderMode;
    }

    /** "MediaCodec" for hardware decoding. */
    public String getVideoDecoderMode() {
        return videoDecoderMode;
    }
}
