/*
 * Base view holding the remote-desktop connection settings (host, port, token), the remote screen
 * size in width and height, and the display mode that subclasses use when drawing.
 */
package cn.com.obretec.smartedu.aiclass.view.svnc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 远控画面显示View。
 */

public abstract class StudentRemoteBaseView extends View {
    protected String host;
    protected int port;
    protected String token;
    protected int width, height;
    protected ScaleType scaleType = ScaleType.fullScreen;

    public enum ScaleType {
        fullScreen, fitXY
    }

    public StudentRemoteBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentRemoteBaseView(Context context) {
        super(context);
    }

    /**
     * Flips fullScreen to fitXY and back, and asks for a redraw with postInvalidate, which works
     * from any thread. It returns the new mode so callers can update their controls.
     */
    public ScaleType toggleScaleType() {
        if (scaleType == ScaleType.fitXY) {
            scaleType = ScaleType.fullScreen;
        } else {
            scaleType = ScaleType.fitXY;
        }
        this.postInvalidate();
        return scaleType;
    }

}
