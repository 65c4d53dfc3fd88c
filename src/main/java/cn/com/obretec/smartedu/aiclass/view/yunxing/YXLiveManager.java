/*
 * Shows one live video stream as a YXLiveView inside a caller-supplied RelativeLayout, through a
 * lazily created singleton. openLive parses the JSON config, initialises the NetEase player SDK,
 * replaces any earlier view, works out size and margins and attaches the view. When dragging is
 * enabled, touchListener then moves the view by changing its margins. liveView, context,
 * liveContainer and the drag start point are state shared by all these calls. The show, hide,
 * pull-time, stop and resume methods act only on the current view and return -1 or do nothing
 * without one. release detaches the view and clears every reference, so openLive must run again
 * afterwards.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.view.yunxing.entity.LivePlayerEntity;
import cn.com.obretec.smartedu.aiclass.view.yunxing.entity.PlayerInfoEntity;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.model.SDKInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.utils.FastJsonUtil;

public class YXLiveManager {

    /**
     * Created on the first getInstance call; the synchronized method keeps two concurrent first
     * calls from building two instances.
     */
    private static YXLiveManager instance = null;

    private YXLiveManager() {
    }

    public static synchronized YXLiveManager getInstance() {
        if (instance == null) {
            instance = new YXLiveManager();
        }
        return instance;
    }

    /**
     * The one view currently shown. openLive replaces it and release sets it to null, while
     * stopLive releases it but keeps the reference.
     */
    private YXLiveView liveView;
    private SDKOptions sdkOptions;
    private Context context;

    private RelativeLayout liveContainer;
    private NELivePlayer.OnSupportDecodeListener decodeListener = new NELivePlayer.OnSupportDecodeListener() {
        @Override
        public void onSupportDecode(boolean support) {
        }
    };

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // A fresh SDKOptions is built and PlayerManager.init runs on every openLive that passes
        // validation, not once per process.
        sdkOptions = new SDKOptions();
        //建议业务使用方在这里监听playercore的回调,从而确认当前是否能以软件方式解码
        sdkOptions.supportDecodeListener = decodeListener;
        // 参数配置
        sdkOptions.privateConfig = new NEPlayerConfig();
        // sdk初始化
        PlayerManager.init(context, sdkOptions);

        // The SDK info is only logged, with its version and device id; nothing else reads it.
        SDKInfo sdkInfo = PlayerManager.getSDKInfo(context);
        Logger.i(YXLiveManager.class.getSimpleName(), "initPlayer--->NESDKInfo:version" + sdkInfo.version
                + ",deviceId:" + sdkInfo.deviceId);
    }

    /**
     * liveCfg is JSON parsed into LivePlayerEntity. A non-empty url is required, while player
     * sizing is optional. On bad input it returns after ToastUtils.showShort, and no view is created.
     */
    public void openLive(Context context, final RelativeLayout liveContainer, final String liveCfg, String receiver) {
        if (context == null || liveContainer == null || StringUtils.isEmpty(liveCfg)) {
            Logger.w(YXLiveManager.class.getSimpleName(), "openLiveWithYunxin params is null...");
            ToastUtils.showShort("直播参数错误");
            return;
        }
        LivePlayerEntity entity = FastJsonUtil.fromJson(liveCfg, LivePlayerEntity.class);
        if (entity == null || StringUtils.isEmpty(entity.getUrl())) {
            ToastUtils.showShort("直播播放地址为空");
            return;
        }
        // The drag start point is shared with touchListener and is set again on each ACTION_DOWN,
        // so this only clears the old view's value.
        downX = 0;
        downY = 0;
        // context is read by initPlayer just below, and liveContainer by release.
        this.context = context;
        this.liveContainer = liveContainer;
        try {
            initPlayer();//初始化播放内核

            // The earlier view is released and detached from whatever parent holds it before a new
            // one is made. That parent may differ from the new container.
            if (liveView != null) {
                liveView.release();
                if (liveView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) liveView.getParent()).removeView(liveView);
                }
                liveView = null;
            }
            liveView = new YXLiveView(context);//新对象
            // touchListener acts only on a view with this id, so dragging depends on it.
            liveView.setId(R.id.live_view_id);
            liveView.setmVideoPath(entity.getUrl());//设置视频路径

            // Defaults are 280x160 dp, 100 dp from the top and centred on ScreenUtils.getAppScreenWidth(). For example, if
            // ScreenUtils.getAppScreenWidth() is 1920 and width is 840, left is 540.
            int width = DensityUtil.dp2px(context, 280);
            int height = DensityUtil.dp2px(context, 160);
            int left = (ScreenUtils.getAppScreenWidth() - width) / 2;
            int top = DensityUtil.dp2px(context, 100);
            if (entity != null && entity.getPlayer() != null) {
                PlayerInfoEntity playerEntity = entity.getPlayer();
                // Each value is a string parsed on its own and multiplied by ScreenUtils.getScreenDensity(). A
                // non-numeric value keeps only that default. For example, width "300" with ScreenUtils.getScreenDensity()
                // of 2.0 gives 600.
                if (playerEntity.getWidth() != null) {
                    try {
                        width = (int) (Integer.parseInt(playerEntity.getWidth()) * ScreenUtils.getScreenDensity());
                    } catch (Exception ignore) {
                    }
                }
                if (playerEntity.getHeight() != null) {
                    try {
                        height = (int) (Integer.parseInt(playerEntity.getHeight()) * ScreenUtils.getScreenDensity());
                    } catch (Exception ignore) {
                    }
                }
                if (playerEntity.getOffsetLeft() != null) {
                    try {
                        left = (int) (Integer.parseInt(playerEntity.getOffsetLeft()) * ScreenUtils.getScreenDensity());
                    } catch (Exception ignore) {
                    }
                }
                if (playerEntity.getOffsetTop() != null) {
                    try {
                        top = (int) (Integer.parseInt(playerEntity.getOffsetTop()) * ScreenUtils.getScreenDensity());
                    } catch (Exception ignore) {
                    }
                }
                // Dragging is attached only for the exact string "1". Any other value, or a config
                // with no player block, leaves the view without a touch listener.
                if ("1".equals(playerEntity.getDragable())) {
                    liveView.setOnTouchListener(touchListener);
                }
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // Keeps the right edge within ScreenUtils.getAppScreenWidth(). Left goes negative if width exceeds ScreenUtils.getAppScreenWidth(),
            // and top is not clamped.
            if (left + width > ScreenUtils.getAppScreenWidth()) {
                // For example, with an app width of 1920, a width of 600 and a left of 1500, the
                // right edge would be 2100, so left becomes 1320.
                left = ScreenUtils.getAppScreenWidth() - width;
            }
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            // The view is added with the final params, and setDefaultLayout then receives the same
            // size and position. The view's player is initialised only after the view is in the
            // container.
            liveContainer.addView(liveView, layoutParams);

            liveView.setDefaultLayout(width, height, left, top);
            liveView.setLayoutParams(layoutParams);
            liveView.initPlayer();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Removal happens before release. The finally block clears the view, context and container
     * even when either call throws, so later show, hide and stop calls do nothing.
     */
    public void release(String liveCfg) {
        try {
            if (liveView != null && liveContainer != null) {
                liveContainer.removeView(liveView);
                liveView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            liveView = null;
            context = null;
            liveContainer = null;
        }
    }

    /**
     * Finger position at ACTION_DOWN in the view's own coordinates; every move is measured from
     * it.
     */
    int downX, downY;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The listener always returns true, consuming the event, so the view's own
            // onTouchEvent never runs. With no view, or a full-screen view, touches are swallowed
            // without moving anything.
            if (liveView == null) {
                return true;
            }
            if (liveView.isFillScreen()) {
                return true;
            }

            switch (view.getId()) {
                case R.id.live_view_id:
                    // event.getX() is relative to the view. Once a step is applied and laid out,
                    // the finger's local position falls back near downX, so the view keeps
                    // following the grab point.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = x;
                            downY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                        // UP and CANCEL also apply a final step, just as MOVE does.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            int offsetX = x - downX;
                            int offsetY = y - downY;
                            Logger.i(YXLiveManager.class.getSimpleName(), "devlog offset offsetX" + offsetX);
                            Logger.i(YXLiveManager.class.getSimpleName(), "devlog offset offsetY" + offsetY);
                            // 移动超过1dp才拖动，且不超出屏幕范围
                            if (Math.abs(offsetX) > 1f * ScreenUtils.getScreenDensity() || Math.abs(offsetY) > 1f * ScreenUtils.getScreenDensity()) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveView.getLayoutParams();
                                // Each axis is checked separately, and a step that would cross an
                                // edge is dropped for that axis only. The bottom stays at least
                                // 25*ScreenUtils.getScreenDensity() above ScreenUtils.getAppScreenHeight(). For example, with ScreenUtils.getAppScreenHeight()=1080,
                                // ScreenUtils.getScreenDensity()=2 and height 320, topMargin+offsetY must be at most 710.
                                if (layoutParams.topMargin + offsetY >= 0 &&
                                        !(layoutParams.topMargin + offsetY + layoutParams.height > ScreenUtils.getAppScreenHeight() - 25f * ScreenUtils.getScreenDensity())) {
                                    layoutParams.topMargin += offsetY;
                                }
                                if (layoutParams.leftMargin + offsetX >= 0 &&
                                        !(layoutParams.leftMargin + offsetX + layoutParams.width > ScreenUtils.getAppScreenWidth())) {
                                    layoutParams.leftMargin += offsetX;
                                }
                                // The params object is the view's own and is edited in place, and
                                // requestLayout makes the new margins take effect.
                                liveView.requestLayout();
                            }
                            break;
                    }
                    break;
            }
            return true;
        }
    };

    //显示直播
    public void showLive(String liveCfg) {
        if (liveView != null) {
            liveView.setVisibility(View.VISIBLE);
        }
    }

    //隐藏直播
    public void hideLive(String liveCfg) {
        if (liveView != null) {
            // GONE also frees the view's layout space, unlike INVISIBLE; nothing here pauses the
            // player.
            liveView.setVisibility(View.GONE);
        }
    }

    public long getPullTime(String liveCfg) {
        if (liveView != null) {
            // The value comes straight from the view, and -1 means no view exists.
            return liveView.getPullyncTime();
        }
        return -1;
    }

    /**
     * Releases the player but keeps the view attached and referenced, so show and hide still act
     * on it. release(String) is the call that detaches it.
     */
    public void stopLive(){
        try {
            if (liveView != null) {
                liveView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumePlayer(){
        try {
            // Guards against both a missing view and a view whose player is null. Errors are
            // printed and swallowed.
            if (liveView != null && liveView.getPlayer() != null) {
                liveView.getPlayer().onActivityResume(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stopPlayer() {
        try {
            if (liveView != null && liveView.getPlayer() != null) {
                // Same guards as resumePlayer; the view's bindPlayerService runs before the player
                // is told the activity stopped.
                liveView.bindPlayerService();
                liveView.getPlayer().onActivityStop(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
