/*
 * Provides a draggable floating live video panel that hosts a caller-supplied content view and can
 * be collapsed to a small icon or stretched to full screen. Clicks flip the panelCollapsed and
 * fullScreen flags. applyLayoutParams then rewrites this view's RelativeLayout size and margins
 * from those flags, the backgroundLocked flag and the bounds given to setNormalBounds. Touches
 * move the panel by shifting its margins while it is not full screen. Switch, close, video toggle
 * and full-screen layout changes are reported to a LiveOptListener when one is set.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;

import com.blankj.utilcode.util.ScreenUtils;

public class DragLiveView extends RelativeLayout {

    private View rootView;

    private RelativeLayout contentLayout;
    private RelativeLayout contentContainer;

    private ImageView panelToggle;
    private ImageView videoToggle;
    private ImageView fullScreenButton;
    private ImageView switchButton;
    private RelativeLayout closeLayout;

    private TextView anchorNameText;

    /**
     * Both flags start false, so the panel starts expanded and not full screen; only the click
     * handler and setFullScreen change them.
     */
    private boolean panelCollapsed = false;
    private boolean fullScreen = false;

    //down位置坐标
    private int downX;
    private int downY;

    private LiveOptListener optListener;

    private int liveType;
    private boolean controlsShown;
    private boolean backgroundLocked;

    /**
     * Pixel bounds used whenever the panel is expanded but not stretched. They stay 0 until
     * setNormalBounds is called, so it must run before the first layout change.
     */
    private int normalWidth;
    private int normalHeight;
    private int normalLeft;
    private int normalTop;


    public DragLiveView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_drag_live_view, this);

        contentLayout = rootView.findViewById(R.id.rl_live_content);
        contentContainer = rootView.findViewById(R.id.rl_live_container);

        panelToggle = rootView.findViewById(R.id.iv_live_panel_toggle);
        panelToggle.setOnClickListener(clickListener);

        videoToggle = rootView.findViewById(R.id.iv_live_video_toggle);
        videoToggle.setOnClickListener(clickListener);

        fullScreenButton = rootView.findViewById(R.id.iv_live_full_screen);
        fullScreenButton.setOnClickListener(clickListener);

        switchButton = rootView.findViewById(R.id.iv_live_switch);
        switchButton.setOnClickListener(clickListener);

        closeLayout = rootView.findViewById(R.id.rl_live_close);
        closeLayout.setOnClickListener(clickListener);

        anchorNameText = rootView.findViewById(R.id.tv_live_anchor_name);

        rootView.setOnTouchListener(touchListener);
    }

    private void applyLayoutParams() {
        // The cast needs this view to sit in a RelativeLayout parent; sizes and margins are
        // written to this same params object and reapplied at the end.
        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        // A collapsed panel always becomes a 40dp square at 10 pixel margins, whatever fullScreen
        // says.
        if (panelCollapsed) {
            layoutParams.width = DensityUtil.dp2px(getContext(), 40);
            layoutParams.height = DensityUtil.dp2px(getContext(), 40);
            layoutParams.leftMargin = 10;
            layoutParams.topMargin = 10;
            contentLayout.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            if (fullScreen) {
                // With the background locked, full screen keeps the normal bounds and does not
                // notify the listener. Only unlocked full screen fills the parent with 3 pixel
                // margins and calls onLayoutChanged.
                if (backgroundLocked) {
                    layoutParams.width = normalWidth;
                    layoutParams.height = normalHeight;
                    layoutParams.leftMargin = normalLeft;
                    layoutParams.topMargin = normalTop;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = 3;
                    layoutParams.topMargin = 3;
                    if (optListener != null) {
                        optListener.onLayoutChanged(liveType);
                    }
                }
            } else {
                layoutParams.width = normalWidth;
                layoutParams.height = normalHeight;
                layoutParams.leftMargin = normalLeft;
                layoutParams.topMargin = normalTop;
            }
            contentLayout.setBackgroundColor(Color.parseColor("#000000"));
        }
        this.setLayoutParams(layoutParams);
        postInvalidate();
    }

    private OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.iv_live_panel_toggle: { // panel toggle
                        // Icons and visibility are chosen from the state before the flip below;
                        // expanding brings back the full-screen button only while the background
                        // is not locked.
                        if (panelCollapsed) {
                            panelToggle.setImageResource(R.mipmap.live_ic_panel_expanded);
                            if (!backgroundLocked) {
                                fullScreenButton.setVisibility(VISIBLE);
                            }
                            contentContainer.setVisibility(VISIBLE);
                        } else {
                            panelToggle.setImageResource(R.mipmap.live_ic_panel_collapsed);
                            fullScreenButton.setVisibility(GONE);
                            contentContainer.setVisibility(GONE);
                        }
                        panelCollapsed = !panelCollapsed;
                        applyLayoutParams();
                        break;
                    }
                    case R.id.iv_live_full_screen: // full screen
                        // The icon is set for the state being entered: leaving full screen shows
                        // the off icon and entering shows the on icon, the same mapping
                        // setFullScreen uses.
                        if (fullScreen) {
                            fullScreenButton.setImageResource(R.mipmap.live_ic_full_screen_off);
                        } else {
                            fullScreenButton.setImageResource(R.mipmap.live_ic_full_screen_on);
                        }
                        fullScreen = !fullScreen;
                        applyLayoutParams();
                        break;
                    case R.id.iv_live_switch: // switch
                        if (optListener != null) {
                            optListener.onSwitchLive(liveType);
                        }
                        break;
                    case R.id.rl_live_close: // close
                        if (optListener != null) {
                            optListener.onClose();
                        }
                        break;
                    case R.id.iv_live_video_toggle: // video toggle
                        if (optListener != null) {
                            optListener.onVideoToggle(liveType);
                        }
                        break;
                }
            } catch (Exception e) {
                // An exception is printed and the click dropped, but a flag already flipped stays
                // flipped.
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds the view to the container and records liveType and showControls. liveType 9 hides the
     * panel toggle, liveType 2 shows the video toggle, and showControls reveals the switch and
     * close controls.
     */
    public void addContentView(View view, int liveType, boolean showControls) {
        contentContainer.addView(view);
        this.liveType = liveType;
        this.controlsShown = showControls;
        if (liveType == 9) {
            panelToggle.setVisibility(GONE);
        }
        if (showControls) {
            switchButton.setVisibility(VISIBLE);
            closeLayout.setVisibility(VISIBLE);
        }
        if (this.liveType == 2) {
            setZoomInVisible(true);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setAnchorName(String name) {
        // The name is shown only while controls are not shown, so this relies on addContentView
        // having set controlsShown first; a null or empty name leaves the text unchanged.
        if (!TextUtils.isEmpty(name) && !controlsShown) {
            anchorNameText.setText(name);
            anchorNameText.setVisibility(VISIBLE);
        }
    }

    public void setLiveOptListener(LiveOptListener optListener) {
        this.optListener = optListener;
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public DragLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DragLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //拖动事件监听
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While full screen, the event is consumed without moving the panel.
            if (fullScreen) {
                return true;
            }

            try {
                //获取相对DragLiveView的坐标，即以此View左上角原点坐标系
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_MOVE://移动
                    case MotionEvent.ACTION_UP://抬起
                    case MotionEvent.ACTION_CANCEL://停止拖动
                        int dX = x - downX;
                        int dY = y - downY;
                        // Movement of no more than ScreenUtils.getScreenDensity() on both axes is ignored, so a tap does
                        // not shift the panel.
                        if (Math.abs(dX) > ScreenUtils.getScreenDensity() * 1
                                || Math.abs(dY) > ScreenUtils.getScreenDensity() * 1) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_MOVE://移动
                                case MotionEvent.ACTION_UP://抬起
                                    LayoutParams lParams = (LayoutParams) rootView.getLayoutParams();

                                    // topMargin + 移动距离y + 自身height小于父容器大小（即 DragLiveView 不能超底部）
                                    if (!(lParams.topMargin + dY < 0 ||
                                            lParams.topMargin + dY + lParams.height > ScreenUtils.getAppScreenHeight() - ScreenUtils.getScreenDensity() * 25)) {
                                        lParams.topMargin += dY;
                                    }
                                    // leftMargin + 移动距离x + 自身width小于父容器大小 （即 DragLiveView 不能超右边）
                                    if (!(lParams.leftMargin + dX < 0 ||
                                            lParams.leftMargin + dX + lParams.width > ScreenUtils.getAppScreenWidth())) {
                                        lParams.leftMargin += dX;
                                    }
                                    rootView.requestLayout();
                                    break;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes every event, the down event included, so the rest of the
            // gesture keeps reaching this listener.
            return true;
        }
    };

    /**
     * Sets the state directly instead of toggling it, updates the icon to match and reapplies the
     * layout at once; unlike a tap, any exception here reaches the caller.
     */
    public void setFullScreen(boolean fullScreen) {
        if (!fullScreen) {//false  points quit fullscreen
            fullScreenButton.setImageResource(R.mipmap.live_ic_full_screen_off);
        } else {
            fullScreenButton.setImageResource(R.mipmap.live_ic_full_screen_on);
        }
        this.fullScreen = fullScreen;
        applyLayoutParams();
    }

    public void toggleFullScreen() {
        // performClick runs the same handler as a tap, so the flag flips and the layout is
        // reapplied.
        fullScreenButton.performClick();
    }

    /**
     * Nothing here unlocks the background. The full-screen button is hidden, expanding the panel
     * will not bring it back, and full screen keeps the normal bounds.
     */
    public void lockBackground() {
        fullScreenButton.setVisibility(GONE);
        contentContainer.setBackgroundColor(Color.parseColor("#000000"));
        backgroundLocked = true;
    }

    public void setNormalBounds(int width, int height, int left, int top) {
        this.normalWidth = width;
        this.normalHeight = height;
        this.normalLeft = left;
        this.normalTop = top;
    }

    /**
     * Callbacks receive the liveType recorded by addContentView; onLayoutChanged fires only when
     * an expanded, unlocked panel enters full screen.
     */
    public interface LiveOptListener {
        void onSwitchLive(int liveType);

        void onClose();

        void onVideoToggle(int liveType);

        void onLayoutChanged(int liveType);
    }

    /**
     * addContentView calls this with true for liveType 2; otherwise the video toggle keeps its
     * current visibility until this is called.
     */
    public void setZoomInVisible(boolean flag) {
        if (flag) {
            videoToggle.setVisibility(VISIBLE);
        } else {
            videoToggle.setVisibility(GONE);
        }
    }
}
