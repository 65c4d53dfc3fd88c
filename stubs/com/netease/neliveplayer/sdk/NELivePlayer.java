// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the core
// player's decode-support callback, the only part of it the app uses.
package com.netease.neliveplayer.sdk;

public abstract class NELivePlayer {

    public interface OnSupportDecodeListener {
        void onSupportDecode(boolean isSupport);
    }
}
