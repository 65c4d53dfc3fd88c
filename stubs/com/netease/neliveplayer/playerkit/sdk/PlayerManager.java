// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the entry
// point that sets the SDK up and builds LivePlayers.
package com.netease.neliveplayer.playerkit.sdk;

import android.content.Context;
import android.provider.Settings;

import com.netease.neliveplayer.playerkit.sdk.model.SDKInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;

public class PlayerManager {

    /** The stand-in decodes nothing itself, so it reports every stream as decodable. */
    public static void init(Context context, SDKOptions options) {
        if (options != null && options.supportDecodeListener != null) {
            options.supportDecodeListener.onSupportDecode(true);
        }
    }

    public static SDKInfo getSDKInfo(Context context) {
        return new SDKInfo("stand-in", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static LivePlayer buildLivePlayer(Context context, String url, VideoOptions options) {
        return new LivePlayer(url, options != null ? options : new VideoOptions());
    }
}
