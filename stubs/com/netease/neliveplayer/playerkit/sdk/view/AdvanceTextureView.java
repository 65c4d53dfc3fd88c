// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): a TextureView
// render view, used in layouts.
package com.netease.neliveplayer.playerkit.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AdvanceTextureView extends TextureView implements IRenderView {
    public AdvanceTextureView(Context context) {
        super(context);
    }

    public AdvanceTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in player draws on no surface of its own, so there is nothing to release. */
    public void releaseSurface() {
    }
}
