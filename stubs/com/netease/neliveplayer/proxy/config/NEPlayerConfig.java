// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the core
// player's private configuration; the app sets none of it.
package com.netease.neliveplayer.proxy.config;

public class NEPlayerConfig {
}
