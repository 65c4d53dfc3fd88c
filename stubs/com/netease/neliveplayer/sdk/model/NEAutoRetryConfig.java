// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the retry
// callback of the core player.
package com.netease.neliveplayer.sdk.model;

public class NEAutoRetryConfig {

    public interface OnRetryListener {
        /** Called before each new attempt, with the error that ended the last one. */
        void onRetry(int what, int extra);
    }
}
