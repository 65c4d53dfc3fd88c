// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): a LivePlayer
// state change: the error code that caused it (0 if none).
package com.netease.neliveplayer.playerkit.sdk.model;

public class StateInfo {
    private final int causeCode;

    public StateInfo(int causeCode) {
        this.causeCode = causeCode;
    }

    public int getCauseCode() {
        return causeCode;
    }
}
