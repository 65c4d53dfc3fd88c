// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): how a
// LivePlayer retries a failed open: count attempts, waiting delayArray[i] (else delayDefault) ms before each.
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;

public class AutoRetryConfig {
    public int count;
    public long delayDefault;
    public long[] delayArray;
    public NEAutoRetryConfig.OnRetryListener retryListener;
}
