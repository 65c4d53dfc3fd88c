/*
 * Keeps one zero-length, fill-after animation per view that applies stored alpha, 3D rotation,
 * scale and translation each time the view is drawn. attachTo finds or creates the animation for a
 * view, and the constructor installs it on that view. Each frame, applyTransformation reads the
 * stored fields and applyMatrix builds the transformation matrix around a pivot. That pivot is
 * either the stored one or the view's centre. The view is held only weakly, so a collected view
 * makes every step a no-op.
 */
package cc.shinichi.library.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 用于实现旋转、缩放、平移的动画
 *
 */

@SuppressWarnings("unused")
public final class Transform3DAnimation extends Animation {

    /**
     * Parses the string form of the SDK level; true only on API levels below 11.
     */
    public static final boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK) < 11;

    @SuppressWarnings({"FieldCanBeLocal", "MismatchedReadAndWriteOfArray"})
    private final RectF bufferRect[] = {new RectF(), new RectF()};
    private final Matrix tempMatrix = new Matrix();
    /**
     * Weak keys let a view and its cached animation be collected once nothing else holds the view.
     */
    private static final WeakHashMap<View, Transform3DAnimation> animationCache = new WeakHashMap<>();
    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float translationX;
    private float translationY;
    private float alpha = 1;
    private float scaleX = 1;
    private float scaleY = 1;

    private Transform3DAnimation(View view) {
        // A zero duration with fill-after keeps the final transformation applied indefinitely, so
        // changed fields take effect on the next draw.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    public static Transform3DAnimation attachTo(View view) {
        Transform3DAnimation anim = animationCache.get(view);
        // A cached instance is reused only while it is still the view's current animation; if
        // something replaced it, a fresh one is attached and re-cached.
        if (anim == null || anim != view.getAnimation()) {
            anim = new Transform3DAnimation(view);
            animationCache.put(view, anim);
        }
        return anim;
    }

    private void applyMatrix(Matrix m, View v) {
        float w = v.getWidth();
        float h = v.getHeight();
        float cX = hasPivot ? pivotX : w / 2;
        float cY = hasPivot ? pivotY : h / 2;
        float rX = rotationX;
        float rY = rotationY;
        float rZ = rotationZ;
        // With no rotation the matrix is left as received, and only scale and translation are
        // added.
        if (rX != 0 || rY != 0 || rZ != 0) {
            Camera c = camera;
            c.save();
            c.rotateX(rX);
            c.rotateY(rY);
            c.rotateZ(-rZ);
            c.getMatrix(m);
            c.restore();
            // The camera rotates about the origin, so shifting by minus the pivot before and plus
            // the pivot after makes the rotation turn around (cX, cY).
            m.preTranslate(-cX, -cY);
            m.postTranslate(cX, cY);
        }
        float sX = scaleX;
        float sY = scaleY;
        if (sX != 1 || sY != 1) {
            m.postScale(sX, sY);
            // Scaling about the origin moves the pivot, so this shifts it back: with w = 100, cX =
            // 50, sX = 2 the shift is -(0.5)(200 - 100) = -50, and the pivot lands at 100 - 50 =
            // 50.
            m.postTranslate(-(cX / w) * ((sX * w) - w), -(cY / h) * ((sY * h) - h));
        }
        m.postTranslate(translationX, translationY);
    }

    /**
     * Scrolls the held view vertically while keeping its current horizontal scroll.
     */
    public void setScrollY(int scrollY) {
        View view = viewRef.get();
        if (view != null)
            view.scrollTo(view.getScrollX(), scrollY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View child = viewRef.get();
        if (child != null) {
            transformation.setAlpha(alpha);
            applyMatrix(transformation.getMatrix(), child);
        }
    }

}
