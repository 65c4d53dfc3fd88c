/*
 * Shows a frame animation as a loading indicator. Each constructor inflates the loading layout
 * into this view and hides its image. playAnimation then makes the image visible and restarts the
 * animation that is set as the image's background.
 */
package cn.com.obretec.smartedu.aiclass.view.svnc;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.obretec.smartedu.aiclass.R;

/**
 * 加载进度圆圈控件
 */
public class CircleProgressBar extends FrameLayout {

    View rootView;

    ImageView animationView;

    AnimationDrawable animation;

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (context == null) {
            return;
        }
        // With this view as root, inflate attaches the layout to it and returns this view, so the
        // lookup below searches the inflated children.
        rootView = FrameLayout.inflate(context, R.layout.layout_loading, this);
        if (rootView == null) {
            return;
        }
        animationView = (ImageView) rootView.findViewById(R.id.loadingimage);
        animationView.setVisibility(View.GONE);

        setProgress(40);
    }

    /**
     * Needs initView to have found the image view. The AnimationDrawable is fetched on the first
     * call and cached, and stopping a running one before start makes every call restart from the
     * first frame.
     */
    public CircleProgressBar playAnimation() {
        if (animation == null) {
            animation = (AnimationDrawable) animationView.getBackground();
        }
        if (animation.isRunning()) {
            animation.stop();
        }
        animationView.setVisibility(View.VISIBLE);
        animation.start();
        return this;
    }

    public CircleProgressBar setProgress(int percent) {
        return this;
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CircleProgressBar(Context context) {
        super(context);
        initView(context);
    }

}
