// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): a view a
// LivePlayer renders into.
package com.netease.neliveplayer.playerkit.sdk.view;

public interface IRenderView {
}
