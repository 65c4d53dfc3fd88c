// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): how the
// video fills its render view.
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoScaleMode {
    NONE, FIT, FULL
}
