/*
 * Signs in through AppStart, then drives the page's live-video bridge calls with "js" steps. It
 * checks the javascript callbacks each call produces, the toast text, and the DragLiveView panels
 * in the bottom layout. The RTC engine's remote events are fed by hand: cloud() reads
 * AgoraLiveManager's private handler by reflection, and the test calls it directly. The streaming
 * test binds its loopback port only after the player has started, so the player must keep retrying
 * until a listener appears. until() polls with settle in 100 ms steps and finishes with an assert.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;
import cn.com.obretec.smartedu.aiclass.livecall.AgoraLiveManager;
import cn.com.obretec.smartedu.aiclass.view.DragLiveView;
import cn.com.obretec.smartedu.aiclass.view.yunxing.YXLiveView;
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;

import io.agora.rtc.IRtcEngineEventHandler;
import platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * From the app's start: signed in against the platform stand-in, the page's Agora calls
 * (join, invite with LiveConnectView's connect and cancel, close, leave) and openLiveWithYunxin. The
 * test plays Agora's cloud: remote users' events go to the handler the manager gave the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageScripts.class)
public class LiveBridgeTest {
    private final AppStart app = new AppStart();

    @Before
    public void signIn() throws Exception {
        app.signIn();
    }

    @After
    public void stop() {
        PlatformServer.stop();
        LocalServer.getInstance().stop();   // the app's web-resource server, on its fixed port
    }

    @Test
    public void agoraCallWithTheTeacherAndAnInvitedAnchor() throws Exception {
        app.step("js joinAgoraLive app-id, class-1, token, 0");
        // Each scripts() check lists only the callbacks made since the previous check, as the
        // later assertions in this test show.
        assertEquals(List.of("javascript:joinAgoraLiveBack('1')"), app.scripts());
        IRtcEngineEventHandler cloud = cloud();
        // User 1 joins, then its first decoded frame makes the manager add a panel whose live
        // container holds a TextureView.
        cloud.onUserJoined(1, 0);
        cloud.onFirstRemoteVideoDecoded(1, 640, 360, 0);
        // settle lets the posted UI work run before the panels are counted.
        app.settle(100);
        assertEquals(1, panels().size());
        assertTrue(((RelativeLayout) panels().get(0).findViewById(R.id.rl_live_container)).getChildAt(0) instanceof TextureView);

        // The invite shows the connect view with the inviter's name. Accepting it posts three
        // callbacks in order and hides the view.
        app.step("js inviteAgoraLiveAnchor app-id, class-1, token, 9, 李雷, http://127.0.0.1/head.png");
        assertTrue(((TextView) app.front().findViewById(R.id.live_connect_name)).getText().toString().contains("李雷"));
        app.step("click live_connect_accept");
        assertEquals(List.of("javascript:inviteAgoraLiveAnchorBack('0')", "javascript:inviteAgoraLiveAnchorBack('2')",
                "javascript:inviteAgoraLiveAnchorBack('8')"), app.scripts());
        assertEquals(View.GONE, app.front().findViewById(R.id.liveconnect).getVisibility());
        cloud.onFirstRemoteVideoDecoded(1, 640, 360, 0);   // the channel joined again as anchor
        app.settle(100);
        // The anchor's video adds a second panel, and at least one panel shows its controls.
        assertEquals(2, panels().size());
        assertTrue(panels().stream().anyMatch(DragLiveView::isControlsShown));

        app.step("js closeAgoraLiveAnchor 9");
        assertEquals(List.of("javascript:closeAgoraLiveAnchorBack('1')"), app.scripts());
        // Closing the anchor leaves the manager with no anchor view. Leaving then empties the
        // bottom layout.
        assertFalse(AgoraLiveManager.getInstance().hasAnchorView());
        app.step("js leaveAgoraLive");
        assertTrue(panels().isEmpty());
    }

    @Test
    public void agoraJoinWithoutAppIdFailsAndLeaveOrCancelWithoutJoinDoNothing() throws Exception {
        // Leaving before any join does nothing: no callback for it appears in the list checked
        // below.
        app.step("js leaveAgoraLive");
        // The empty first argument is the app id. The join is refused with a toast and a failure
        // callback.
        app.step("js joinAgoraLive , class-1, token, 0");
        assertEquals("直播参数错误", toast());
        app.step("js inviteAgoraLiveAnchor app-id, class-1, token, 9, 李雷, http://127.0.0.1/head.png");
        // Cancelling the invite adds one more invite callback and no panel.
        app.step("click live_connect_cancel");
        assertEquals(List.of("javascript:joinAgoraLiveBack('0')", "javascript:inviteAgoraLiveAnchorBack('0')",
                "javascript:inviteAgoraLiveAnchorBack('3')"), app.scripts());
        assertTrue(panels().isEmpty());
    }

    @Test
    public void yunxinStreamIsRetriedUntilItsHostComesUpThenPlaysUntilClosed() throws Exception {
        int port;
        // Port 0 picks a free loopback port, and the socket closes at once. Nothing listens there
        // when the player first connects.
        try (ServerSocket probe = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        app.step("js openLiveWithYunxin {url:'rtmp://127.0.0.1:" + port + "/live/class1',player:{width:'300',height:'200'}}, 1");
        YXLiveView view = app.front().findViewById(R.id.live_view_id);
        // After a second of retries, the player is still not playing.
        app.settle(1000);
        assertFalse(view.getPlayer().isPlaying());
        // Binding the same port now gives the player's next retry a host. The socket closes when
        // the block ends.
        try (ServerSocket host = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            until(() -> view.getPlayer().isPlaying());
            app.step("click live_snapshot");
            assertEquals("截图成功", toast());
            // live_stop toggles: the first click stops playback and the second click starts it
            // again.
            app.step("click live_stop");
            assertFalse(view.getPlayer().isPlaying());
            app.step("click live_stop");
            until(() -> view.getPlayer().isPlaying());
            app.step("js getPullyncTime {url:'rtmp://127.0.0.1:" + port + "/live/class1'}");
            // Only the reply's shape is checked, digits inside quotes, not the time value itself.
            assertTrue(app.scripts().get(0).matches("xblReceivePullyncTime\\('\\d+'\\)"));
            // The player is kept before closing, because the view is removed from the screen
            // afterwards.
            LivePlayer player = view.getPlayer();
            app.step("js closeLiveWithYunxin 1");
            assertNull(app.front().findViewById(R.id.live_view_id));
            assertFalse(player.isPlaying());
        }
    }

    private List<DragLiveView> panels() {
        // Panels are found by type under layout_bottom, so their count follows the remote videos
        // shown.
        return AppStart.find(app.front().findViewById(R.id.layout_bottom), DragLiveView.class);
    }

    /** ToastUtils shows its text in a view of its own. */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private IRtcEngineEventHandler cloud() throws Exception {
        // Reading the field by name ties cloud() to it: renaming rtcEventHandler makes this throw
        // NoSuchFieldException.
        Field f = AgoraLiveManager.class.getDeclaredField("rtcEventHandler");
        f.setAccessible(true);
        return (IRtcEngineEventHandler) f.get(AgoraLiveManager.getInstance());
    }

    private void until(BooleanSupplier condition) throws Exception {
        // At most 100 rounds of 100 ms, about 10 s of settled time. After that, the final assert
        // reports the timeout as a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            app.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
