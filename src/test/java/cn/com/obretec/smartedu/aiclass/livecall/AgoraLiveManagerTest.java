/*
 * Drives the AgoraLiveManager singleton without a real engine. It pulls the manager's private
 * event handler out by reflection and calls its join, video-decoded and offline callbacks by hand.
 * It then checks the DragLiveView panels the manager adds to a RelativeLayout in a Robolectric
 * activity. Each callback must be followed by idle() before asserting, and tearDown must call
 * releaseAndLeave so that panels and channel state do not carry into the next test.
 */
package cn.com.obretec.smartedu.aiclass.livecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.view.DragLiveView;


import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The panels' rules behind the page's Agora calls (the calls themselves: activity.LiveBridgeTest):
 * showAgoraLiveAnchor's name, an anchor going offline, the panel controls, the swap with the teacher
 * and the leave confirmation. The test plays Agora's cloud: remote users' events go to the handler
 * the manager gave the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AgoraLiveManagerTest {
    /**
     * The instance is shared with every other test, which is why tearDown releases it.
     */
    private final AgoraLiveManager manager = AgoraLiveManager.getInstance();
    private RelativeLayout bottomLayout;
    /**
     * This is the same handler object the manager holds, so calling its methods acts as a remote
     * event.
     */
    private IRtcEngineEventHandler cloud;

    @Before
    public void setUp() throws Exception {
        // A fully set-up activity gives the panels a real context and a window to attach to.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        bottomLayout = new RelativeLayout(activity);
        activity.setContentView(bottomLayout);
        // The field name must match the manager's private field exactly, or getDeclaredField
        // throws NoSuchFieldException and every test fails in setUp.
        Field f = AgoraLiveManager.class.getDeclaredField("rtcEventHandler");
        f.setAccessible(true);
        cloud = (IRtcEngineEventHandler) f.get(manager);
    }

    @After
    public void tearDown() {
        // Clears the layout and leaves the channel even when an assertion failed partway through.
        manager.releaseAndLeave();
    }

    @Test
    public void audienceSeesTeacherAndInvitedStudentPanels() {
        // Joins as audience with uid 0; the boolean result reports that the join started.
        assertTrue(manager.joinChannel("app-id", "class-1", "token", 0, bottomLayout));
        // Uid 1 joins before its video arrives, so its panel shows an ImageView placeholder.
        cloud.onUserJoined(1, 0);
        idle();
        DragLiveView teacher = panel(0);
        assertTrue(content(teacher) instanceof ImageView);
        // Once uid 1's first frame is decoded, the same single panel swaps its placeholder for a
        // TextureView; the child count stays 1.
        cloud.onFirstRemoteVideoDecoded(1, 640, 360, 0);
        idle();
        assertEquals(1, bottomLayout.getChildCount());
        assertTrue(content(panel(0)) instanceof TextureView);
        assertFalse(panel(0).isControlsShown());
        // On an audience panel the toggle hides the video container (GONE).
        panel(0).findViewById(R.id.iv_live_panel_toggle).performClick();
        assertEquals(View.GONE, panel(0).findViewById(R.id.rl_live_container).getVisibility());

        // Uid 9 is a second remote user, so it gets a second panel at index 1; setAnchorName2 then
        // shows the given name on it.
        cloud.onFirstRemoteVideoDecoded(9, 640, 360, 0);
        idle();
        manager.setAnchorName2(9, "李雷");
        assertEquals(2, bottomLayout.getChildCount());
        TextView name = panel(1).findViewById(R.id.tv_live_anchor_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("李雷", name.getText().toString());
        assertTrue(manager.hasAnchorView());
        // While uid 9 is the anchor, rejoinAsAudience(9) returns false.
        assertFalse(manager.rejoinAsAudience(9));

        // When uid 9 goes offline its panel and the anchor view are removed, leaving only uid 1's
        // panel.
        cloud.onUserOffline(9, 0);
        idle();
        assertFalse(manager.hasAnchorView());
        assertEquals(1, bottomLayout.getChildCount());

        manager.releaseAndLeave();
        assertEquals(0, bottomLayout.getChildCount());
    }

    @Test
    public void localBroadcastSwapsWithTeacherAndLeavesOnConfirm() {
        List<Integer> closed = new ArrayList<>();
        manager.setCloseListener(closed::add);
        // Starts broadcasting as uid 2; the local panel shows its controls and the switch button.
        assertTrue(manager.startBroadcast("app-id", "class-1", "token", 2, bottomLayout));
        idle();
        DragLiveView local = panel(0);
        assertTrue(local.isControlsShown());
        assertEquals(View.VISIBLE, local.findViewById(R.id.iv_live_switch).getVisibility());

        // The teacher's video arriving does not add a second panel; the child count stays 1.
        cloud.onFirstRemoteVideoDecoded(1, 640, 360, 0);
        idle();
        assertEquals(1, bottomLayout.getChildCount());
        // The video toggle swaps the local panel for the teacher's panel, which has no controls. A
        // second toggle on that panel brings the same local panel object back.
        local.findViewById(R.id.iv_live_video_toggle).performClick();
        assertEquals(1, bottomLayout.getChildCount());
        assertFalse(panel(0).isControlsShown());
        panel(0).findViewById(R.id.iv_live_video_toggle).performClick();
        assertEquals(local, panel(0));

        // The switch asks for confirmation; the positive button gives the local uid (2) to the
        // close listener and removes every panel.
        local.findViewById(R.id.iv_live_switch).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(2), closed);
        assertEquals(0, bottomLayout.getChildCount());
    }

    private DragLiveView panel(int i) {
        return (DragLiveView) bottomLayout.getChildAt(i);
    }

    /**
     * The panel's first child in rl_live_container is either the placeholder or the video view.
     */
    private static View content(DragLiveView panel) {
        return ((RelativeLayout) panel.findViewById(R.id.rl_live_container)).getChildAt(0);
    }

    /**
     * Runs the main-thread work queued by the manager's callbacks, which the assertions depend on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
