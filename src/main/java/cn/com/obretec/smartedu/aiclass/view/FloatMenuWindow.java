/*
 * Keeps one floating overlay menu that sits above other apps near the top right and can be shown,
 * hidden, expanded, collapsed and dragged sideways. The constructor builds the window parameters
 * and inflates the layout once. show adds the window and dismiss removes it. Taps on the four
 * action buttons collapse the panel and then forward to the ControlCallback given to setCallback.
 * Touches go through MenuDragListener, which turns a long press into a horizontal drag and a tap
 * into the view's click; it shares layoutParams and savedX with the toggle listener, so collapsing
 * returns the menu to the last dragged or pre-expand x.
 */
package cn.com.obretec.smartedu.aiclass.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.callback.ControlCallback;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.listener.OnClickAvoidForceListener;

public class FloatMenuWindow {

    /**
     * Built on the first getInstance call and never cleared, so every caller shares one window.
     */
    private static FloatMenuWindow instance;

    /**
     * Comes from the application object, so the singleton holds no activity.
     */
    private final Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private LinearLayout expandedPanel;
    private LinearLayout collapseButton;
    private LinearLayout expandButton;
    private View rootView;

    /**
     * The collapsed menu's x. It is set at start, after each drag step and before expanding, and
     * collapsing writes it back into layoutParams so the button returns where it was.
     */
    private int savedX;
    private ControlCallback callback;

    private FloatMenuWindow() {
        context = VLibBaseApplication.getInstance().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 (O) onward; older releases use
        // TYPE_SYSTEM_ALERT.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = TYPE_APPLICATION_OVERLAY;
        } else {
            type = TYPE_SYSTEM_ALERT;
        }

        // NOT_TOUCH_MODAL lets touches outside the menu reach the windows beneath it, and
        // NOT_FOCUSABLE leaves key input with the app below. TRANSLUCENT allows the transparent
        // background used when the menu is not being dragged.
        layoutParams = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, type,
                FLAG_LAYOUT_IN_SCREEN | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which the
        // drag clamp in MenuDragListener relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts 55 dp left of ScreenUtils.getAppScreenWidth(), just below the status bar.
        layoutParams.x = ScreenUtils.getAppScreenWidth() - DensityUtil.dpToPx(context, 55);
        layoutParams.y = getStatusBarHeight();
        // Seeds savedX so a collapse before any drag or expand returns the menu to its start
        // position.
        savedX = layoutParams.x;

        // Inflated with no parent; the view is attached to a window only when show runs.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_float_menu, null, false);

        expandedPanel = rootView.findViewById(R.id.expandedPanel);

        LinearLayout btnCheck = rootView.findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(actionListener);
        LinearLayout btnReset = rootView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(actionListener);
        LinearLayout btnSync = rootView.findViewById(R.id.btnSync);
        btnSync.setOnClickListener(actionListener);
        LinearLayout btnRefresh = rootView.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(actionListener);

        collapseButton = rootView.findViewById(R.id.collapseButton);
        collapseButton.setOnClickListener(toggleListener);

        expandButton = rootView.findViewById(R.id.expandButton);
        expandButton.setOnClickListener(toggleListener);

        // The root gets a drag listener with no click action, so a long press on empty menu space
        // starts a drag but a tap there does nothing. Each button gets its own listener instance,
        // because each instance keeps its own gesture state.
        rootView.setOnTouchListener(new MenuDragListener(context, null));
        btnCheck.setOnTouchListener(new MenuDragListener(context, actionListener));
        btnReset.setOnTouchListener(new MenuDragListener(context, actionListener));
        btnSync.setOnTouchListener(new MenuDragListener(context, actionListener));
        collapseButton.setOnTouchListener(new MenuDragListener(context, toggleListener));
        expandButton.setOnTouchListener(new MenuDragListener(context, toggleListener));

    }

    /**
     * synchronized so that concurrent first calls build only one window.
     */
    public static synchronized FloatMenuWindow getInstance() {
        if (instance == null) {
            instance = new FloatMenuWindow();
        }
        return instance;
    }

    /**
     * Reads the platform's status_bar_height dimension through reflection on the internal R$dimen
     * class and converts it to pixels. Any exception along the way leaves the fallback of 50 px.
     */
    private int getStatusBarHeight() {
        int statusHeight = 50;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
        }
        return statusHeight;
    }

    /**
     * WindowManager throws when asked to remove a view that is not attached. The catch only logs
     * this, so a call before show or a second call has no other effect.
     */
    public void dismiss() {
        try {
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(ControlCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes any earlier attachment first, because WindowManager rejects adding a view that is
     * already attached.
     */
    public void show() {
        try {
            if (windowManager != null && rootView != null && layoutParams != null) {
                dismiss();
                windowManager.addView(rootView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the touches on one view into either a click or a horizontal drag of the whole window.
     * Dragging is enabled only by a long press and lasts until the next down event resets isDrag.
     */
    private class MenuDragListener implements View.OnTouchListener {

        private final Context context;
        private final View.OnClickListener clickListener;

        /**
         * Finger offset at the moment the long press fires. While dragging, the window's x is the
         * raw finger x minus this offset.
         */
        private PointF downPoint = new PointF();
        private boolean isDrag = false;
        private GestureDetector gestureDetector;

        MenuDragListener(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Built on the first touch and then kept. The anonymous listener captures this first
            // v, which is always the same view because each instance is attached to only one view.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // The root is never marked pressed, so only the buttons show a pressed
                        // state.
                        if (v != rootView) {
                            v.setPressed(true);
                        }
                        isDrag = false;
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Adding v.getX turns the view-relative x into an offset from the parent's
                        // left edge, so the spot the finger grabbed stays under it. y is recorded
                        // but the move handler never changes the window's y.
                        downPoint.x = e.getX() + v.getX();
                        downPoint.y = e.getY();
                        isDrag = true;
                        // A black background marks drag mode; ACTION_UP or ACTION_CANCEL sets it
                        // back to transparent.
                        rootView.setBackgroundColor(Color.BLACK);
                        v.setPressed(false);
                        ToastUtils.showShort(R.string.msg_menu_drag_tip);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // GestureDetector does not call this after a long press, so a drag never
                        // also clicks.
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                        return true;
                    }
                });
                // With the double-tap listener removed, a quick second tap arrives as another
                // onSingleTapUp instead of being consumed as a double tap.
                gestureDetector.setOnDoubleTapListener(null);
            }

            // Handled before the detector so that a drag step applies the current finger position.
            // The detector still receives every event at the end.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (isDrag) {
                        // Example: raw x 700 with downPoint.x 30 gives x 670. The two lines below
                        // clamp it to the range from 0 to the screen width minus the menu width,
                        // keeping the menu fully on screen horizontally.
                        int x = (int) (event.getRawX() - downPoint.x);
                        int maxX = ScreenUtils.getAppScreenWidth() - rootView.getWidth();
                        layoutParams.x = ((x > 0) ? x : 0);
                        layoutParams.x = ((layoutParams.x > maxX) ? maxX : layoutParams.x);
                        // Updating savedX here stops a later collapse from snapping the menu back
                        // to where it was before the drag.
                        savedX = layoutParams.x;

                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears the pressed state set in onDown, which would otherwise remain after a
                    // drag or a cancelled gesture.
                    v.setPressed(false);
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            // The detector returns true for a down event because onDown does, so this view keeps
            // receiving the rest of the gesture.
            return gestureDetector.onTouchEvent(event);
        }

    }

    /**
     * Each case first collapses the panel through collapseButton.performClick, which runs
     * toggleListener and restores savedX. It then notifies the callback, which may be null.
     */
    private OnClickAvoidForceListener actionListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.btnCheck:
                    collapseButton.performClick();
                    if (callback != null) {
                        callback.onCheck();
                    }

                    break;
                case R.id.btnReset:
                    collapseButton.performClick();
                    if (callback != null) {
                        callback.onReset();
                    }
                    break;
                case R.id.btnSync:
                    collapseButton.performClick();
                    if (callback != null) {
                        callback.onSync();
                    }
                    break;
                case R.id.btnRefresh:
                    collapseButton.performClick();
                    if (callback != null) {
                        callback.refresh();
                    }
                    break;
            }
        }
    };

    /**
     * Switches between the wide expanded panel and the small expand button, and moves the window
     * so the panel stays on screen.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collapseButton:
                    expandedPanel.setVisibility(View.GONE);
                    expandButton.setVisibility(View.VISIBLE);
                    // Undoes the shift applied when expanding, so the button goes back to where it
                    // was last dragged.
                    layoutParams.x = savedX;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    break;
                case R.id.expandButton:
                    expandButton.setVisibility(View.GONE);
                    expandedPanel.setVisibility(View.VISIBLE);
                    // Records the collapsed x before shifting, so collapsing can restore it.
                    savedX = layoutParams.x;
                    // Shifts left by half of 243 dp so the wider panel opens around the button.
                    // Example: x 1865 with a dpToPx result of 243 gives 1865 - 121 = 1744, using
                    // integer division.
                    int x = layoutParams.x - DensityUtil.dpToPx(context, 243) / 2;
                    // x is kept at least 5 px from the left edge. The right bound uses half of
                    // rootView's width from its last layout pass.
                    if (x < 5) {
                        x = 5;
                    } else if (x > ScreenUtils.getAppScreenWidth() - rootView.getWidth() / 2) {
                        x = ScreenUtils.getAppScreenWidth() - rootView.getWidth() / 2 - 5;
                    }
                    layoutParams.x = x;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    break;

            }
        }
    };

}
