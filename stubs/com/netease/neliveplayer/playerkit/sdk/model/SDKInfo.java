// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): what
// PlayerManager.getSDKInfo reports.
package com.netease.neliveplayer.playerkit.sdk.model;

public class SDKInfo {
    public String version;
    public String deviceId;

    public SDKInfo(String version, String deviceId) {
        this.version = version;
        this.deviceId = deviceId;
    }
}
