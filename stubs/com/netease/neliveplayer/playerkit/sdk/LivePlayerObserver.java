// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the playerkit
// observer of a LivePlayer; every call comes on the main thread.
package com.netease.neliveplayer.playerkit.sdk;

import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;

public interface LivePlayerObserver {
    void onPreparing();

    void onPrepared(MediaInfo mediaInfo);

    void onError(int what, int extra);

    void onFirstVideoRendered();

    void onFirstAudioRendered();

    void onBufferingStart();

    void onBufferingEnd();

    void onBuffering(int percent);

    void onVideoDecoderOpen(int delay);

    void onStateChanged(StateInfo stateInfo);

    void onHttpResponseInfo(int code, String tips);
}
