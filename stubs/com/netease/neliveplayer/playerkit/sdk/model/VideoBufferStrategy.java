// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the buffering
// strategy of VideoOptions.
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoBufferStrategy {
    DELAY_PULL_UP
}
