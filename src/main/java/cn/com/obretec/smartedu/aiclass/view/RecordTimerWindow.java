/*
 * Shows a draggable floating recording bar with an elapsed-time chronometer, a pause/resume
 * toggle, a stop button and a close button, kept as one lazily built instance. show resets and
 * starts the timer before adding the window, and dismiss removes the window and stops the timer.
 * The toggle's tag tracks the state: 1 means running and 2 means paused. timerBase carries the
 * elapsed time across a pause, so the display resumes where it stopped. Once elapsed time passes
 * maxDuration, the timer stops itself and further toggles are refused. State changes are reported
 * to the LifecycleCallback, and RecordDragListener moves the window on both axes after a long
 * press.
 */
package cn.com.obretec.smartedu.aiclass.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.callback.LifecycleCallback;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.listener.OnClickAvoidForceListener;

public class RecordTimerWindow {


    /**
     * Built on the first getInstance call and never cleared.
     */
    private static RecordTimerWindow instance;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View rootView;
    private ImageView ivToggle;
    private Chronometer timer;

    /**
     * Receives pause, resume, stop and cancel events. It may be null, and each call site checks
     * for that.
     */
    private LifecycleCallback listener;
    /**
     * Milliseconds already recorded at the last pause; 0 after show or dismiss.
     */
    private long timerBase;
    /**
     * Set by the tick listener when the limit is reached. It blocks the toggle until show or
     * dismiss clears it.
     */
    private boolean isTimeUp = false;
    /**
     * Recording limit in milliseconds: 10 × 60 × 1000 = 600000, which is ten minutes.
     */
    private long maxDuration = 10 * 60 * 1000;

    private RecordTimerWindow() {
        context = VLibBaseApplication.getInstance().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The overlay type depends on API level: TYPE_APPLICATION_OVERLAY from O onward,
        // TYPE_SYSTEM_ALERT before that.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = TYPE_APPLICATION_OVERLAY;
        } else {
            type = TYPE_SYSTEM_ALERT;
        }
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE send touches outside the bar, and all key input, to
        // whatever is underneath.
        layoutParams = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, type,
                FLAG_LAYOUT_IN_SCREEN | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Gravity LEFT|TOP makes x and y absolute offsets. The window starts 275 dp left of
        // ScreenUtils.getAppScreenWidth() and 80 dp above ScreenUtils.getAppScreenHeight().
        layoutParams.x = ScreenUtils.getAppScreenWidth() - DensityUtil.dpToPx(context, 275);
        layoutParams.y = ScreenUtils.getAppScreenHeight() - DensityUtil.dpToPx(context, 80);

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_record_timer, null, false);

        timer = rootView.findViewById(R.id.chronometer);
        // Elapsed time is now minus the base, because show and resume set the base to now minus
        // the time already recorded. Example: once more than 600000 ms have passed, the listener
        // stops the timer, gives the toggle its paused icon and tag 2, and reports onPause.
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long duration = SystemClock.elapsedRealtime() - chronometer.getBase();
                if (duration > maxDuration) {
                    timer.stop();
                    isTimeUp = true;
                    ivToggle.setImageResource(R.drawable.ops_record_play);
                    ivToggle.setTag(2);
                    if (listener != null) {
                        listener.onPause();
                    }
                }
            }
        });

        // The tick listener above uses ivToggle, which is assigned here before show ever starts
        // the timer. Tag 1 pairs with the stop icon (running) and tag 2 with the play icon
        // (paused).
        ivToggle = rootView.findViewById(R.id.toggle);
        ivToggle.setOnClickListener(clickListener);
        ivToggle.setTag(1);

        ImageView ivStop = rootView.findViewById(R.id.stop);
        ivStop.setOnClickListener(clickListener);

        ImageView ivClose = rootView.findViewById(R.id.close);
        ivClose.setOnClickListener(clickListener);

        // The root can be dragged but not clicked. Each icon gets its own listener, so it can both
        // click and drag.
        rootView.setOnTouchListener(new RecordDragListener(context, null));
        ivToggle.setOnTouchListener(new RecordDragListener(context, clickListener));
        ivStop.setOnTouchListener(new RecordDragListener(context, clickListener));
        ivClose.setOnTouchListener(new RecordDragListener(context, clickListener));

    }

    /**
     * Builds the window on the first call and returns the same one afterwards.
     */
    public static RecordTimerWindow getInstance() {
        if (instance == null) {
            instance = new RecordTimerWindow();
        }
        return instance;
    }

    /**
     * The timer stop and resets come after removeView. If the view was not attached, removeView
     * throws and they are skipped. show repeats the resets itself, so a fresh show does not depend
     * on them.
     */
    public void dismiss() {
        try {
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
                isTimeUp = false;
                timerBase = 0;
                timer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(LifecycleCallback listener) {
        this.listener = listener;
    }

    /**
     * Calls dismiss first so the view is never added twice. A timerBase of 0 sets the base to now,
     * so the chronometer counts from zero. Tag 1 and the stop icon mark it as running.
     */
    public void show() {
        try {
            if (windowManager != null && rootView != null && layoutParams != null) {
                dismiss();

                isTimeUp = false;
                timerBase = 0;
                timer.setBase(SystemClock.elapsedRealtime() - timerBase);
                timer.start();
                ivToggle.setImageResource(R.drawable.ops_record_stop);
                ivToggle.setTag(1);

                windowManager.addView(rootView, layoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits gestures the same way as the menu drag: a long press enables dragging and a tap
     * forwards to the click listener. Here, though, the window moves on both x and y.
     */
    private class RecordDragListener implements View.OnTouchListener {

        private final Context context;
        private final View.OnClickListener clickListener;

        /**
         * Finger offset inside the parent of v at the long press. While dragging, the window
         * position is the raw finger position minus this offset.
         */
        private PointF downPoint = new PointF();
        private boolean isDrag = false;
        private GestureDetector gestureDetector;

        RecordDragListener(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Built on the first touch and then kept. It captures that first v, which is the only
            // view this instance is attached to.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        if (v != rootView) {
                            v.setPressed(true);
                        }
                        isDrag = false;
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Adds v's position in its parent to the view-relative touch point on both
                        // axes, so the grabbed spot stays under the finger while dragging.
                        downPoint.x = e.getX() + v.getX();
                        downPoint.y = e.getY() + v.getY();
                        isDrag = true;
                        v.setPressed(false);
                        // Unlike the menu, the background does not change here; only the toast
                        // marks drag mode.
                        ToastUtils.showShort(R.string.msg_drag_tip);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Not reached after a long press, so dragging never also clicks.
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                        return true;
                    }

                });
                // With the double-tap listener removed, rapid taps each arrive as onSingleTapUp.
                gestureDetector.setOnDoubleTapListener(null);
            }
            // Handled before the detector so a drag step uses the current finger position; the
            // detector still gets every event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (isDrag) {
                        // Raw finger x minus grab offset, clamped to [0, ScreenUtils.getAppScreenWidth() - width]. For
                        // example, raw 900 with offset 40 gives x 860.
                        int x = (int) (event.getRawX() - downPoint.x);
                        int maxX = ScreenUtils.getAppScreenWidth() - rootView.getWidth();
                        layoutParams.x = ((x > 0) ? x : 0);
                        layoutParams.x = ((layoutParams.x > maxX) ? maxX : layoutParams.x);

                        int y = (int) (event.getRawY() - downPoint.y);
                        // Same clamp for y, against ScreenUtils.getAppScreenHeight() minus the window height.
                        int maxY = ScreenUtils.getAppScreenHeight() - rootView.getHeight();
                        layoutParams.y = ((y > 0) ? y : 0);
                        layoutParams.y = ((layoutParams.y > maxY) ? maxY : layoutParams.y);
                        // Applies both clamped coordinates in a single layout update.
                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears the pressed state from onDown after a tap, a drag or a cancel.
                    v.setPressed(false);
                    break;
            }
            // Returns true on a down event, so this view receives the rest of the gesture.
            return gestureDetector.onTouchEvent(event);
        }

    }

    /**
     * Routes taps from the three icons. The toggle switches between pause and resume. Stop and
     * close notify the listener and stop the chronometer but leave the window attached; only
     * dismiss removes it.
     */
    private OnClickAvoidForceListener clickListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.toggle:
                    // After the limit is reached, the toggle only shows a toast and notifies
                    // nobody.
                    if (isTimeUp) {
                        ToastUtils.showShort("已达到最大录制时长");
                        return;
                    }

                    boolean isPause = false;
                    Object tag = ivToggle.getTag();
                    // If there is no tag, nothing changes, but isPause stays false, so onResume is
                    // still reported.
                    if (tag != null) {
                        if ((int) ivToggle.getTag() == 1) {
                            ivToggle.setImageResource(R.drawable.ops_record_play);
                            ivToggle.setTag(2);
                            timer.stop();
                            // Saves the elapsed milliseconds. Example: pausing 45000 ms after the
                            // base sets timerBase to 45000.
                            timerBase = SystemClock.elapsedRealtime() - timer.getBase();
                            isPause = true;
                        } else {
                            ivToggle.setImageResource(R.drawable.ops_record_stop);
                            ivToggle.setTag(1);
                            // Rebases the chronometer so it shows the saved time again. Example:
                            // resuming at time T with timerBase 45000 sets the base to T - 45000,
                            // so the display continues from 0:45 instead of counting the pause.
                            timer.setBase(SystemClock.elapsedRealtime() - timerBase);
                            timer.start();
                        }
                    }
                    if (listener != null) {
                        if (isPause) {
                            listener.onPause();
                        } else {
                            listener.onResume();
                        }
                    }
                    break;
                case R.id.stop:
                    if (listener != null) {
                        listener.onStop();
                    }
                    // The listener is notified before the chronometer stops. timerBase and the tag
                    // stay as they are until show resets them.
                    timer.stop();
                    break;
                case R.id.close:
                    if (listener != null) {
                        listener.onCancel();
                    }
                    timer.stop();
                    break;
            }
        }
    };
}
