/*
 * Lets the user drag targetView up and down by changing its RelativeLayout bottomMargin, while
 * taps go to clickListener. onTouch records the touch-down point and turns later events into a
 * vertical offset. It then feeds every event to a GestureDetector built on the first touch. The
 * detector's onDown sets touchDown, which enables dragging, and onSingleTapUp fires the click. The
 * detector's return value decides whether the event is consumed.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.obretec.smartedu.aiclass.util.DensityUtil;

import com.blankj.utilcode.util.ScreenUtils;

public class DraggableTouchListener implements View.OnTouchListener {
    private Context context;
    private View targetView;
    private GestureDetector gestureDetector;
    private PointF downPoint = new PointF();
    private boolean touchDown = false;
    private int downX;
    private int downY;
    /**
     * 245 dp in pixels, used as the panel height that must fit between the bottom margin and the
     * top of the app screen.
     */
    private float panelHeight = ScreenUtils.getScreenDensity() * 245.0f;
    private final View.OnClickListener clickListener;

    public DraggableTouchListener(Context context, View targetView, View.OnClickListener clickListener) {
        this.context = context;
        this.targetView = targetView;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (gestureDetector == null) {
            // The detector's listener captures the view passed on the first call, so one instance
            // should serve a single view.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    downPoint.x = e.getX() + view.getX();
                    downPoint.y = e.getY();
                    touchDown = true;
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }
            });
            gestureDetector.setOnDoubleTapListener(null);
        }
        try {
            int dx, dy;
            // These coordinates are relative to the touched view, not to the screen.
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (touchDown) {
                        dx = x - downX;
                        dy = y - downY;
                        // Past the slop: move the view vertically, keeping it within its bounds
                        if (Math.abs(dx) > 1.0f * ScreenUtils.getScreenDensity() || Math.abs(dy) > 1.0f * ScreenUtils.getScreenDensity()) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
                            // A move is applied only if the new margin stays at least 15 dp and
                            // margin plus panelHeight stays within the app screen height;
                            // otherwise it is dropped, not clamped. Example at density 2:
                            // panelHeight is 490 px, and 15 dp is taken as 30 px. With
                            // bottomMargin 100, dy -50 gives 150, which passes. dy 80 gives 20,
                            // which is under 30, so the view stays put.
                            if (!(lp.bottomMargin - DensityUtil.dp2px(context, 15f) - dy < 0)) {
                                if (!(lp.bottomMargin + panelHeight - dy > ScreenUtils.getAppScreenHeight()))
                                    lp.bottomMargin -= dy;
                            }
                            targetView.requestLayout();
                        }
                    }
            }
        } catch (Exception e) {
            // If the layout params are not RelativeLayout.LayoutParams, the cast throws and the
            // exception is only logged, so the event still reaches the detector.
            e.printStackTrace();
        }
        return gestureDetector.onTouchEvent(event);
    }
}
