// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the options
// of PlayerManager.init.
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;

public class SDKOptions {
    public NELivePlayer.OnSupportDecodeListener supportDecodeListener;
    public NEPlayerConfig privateConfig;
}
