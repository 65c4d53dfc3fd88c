// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): a LivePlayer
// state change, with the error code that caused it (0 if none).
package com.netease.neliveplayer.playerkit.sdk.model;

public class StateInfo {
    private final String state;
    private final int causeCode;

    public StateInfo(String state, int causeCode) {
        this.state = state;
        this.causeCode = causeCode;
    }

    public String getState() {
        return state;
    }

    public int getCauseCode() {
        return causeCode;
    }
}
