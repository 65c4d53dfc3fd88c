// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the options
// of PlayerManager.buildLivePlayer.
package com.netease.neliveplayer.playerkit.sdk.model;

public class VideoOptions {
    public boolean hardwareDecode;
    public boolean isPlayLongTimeBackground;
    public VideoBufferStrategy bufferStrategy;
    public boolean isSyncOpen;
}
