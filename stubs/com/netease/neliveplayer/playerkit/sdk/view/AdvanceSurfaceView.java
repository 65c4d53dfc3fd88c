// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): a SurfaceView
// render view.
package com.netease.neliveplayer.playerkit.sdk.view;

import android.content.Context;
import android.view.SurfaceView;

public class AdvanceSurfaceView extends SurfaceView implements IRenderView {
    public AdvanceSurfaceView(Context context) {
        super(context);
    }
}
