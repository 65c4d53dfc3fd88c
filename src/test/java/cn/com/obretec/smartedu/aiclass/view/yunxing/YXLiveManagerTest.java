/*
 * Opens YXLiveManager's live player inside a RelativeLayout. The tests cover a URL it cannot
 * reach, options with no URL, and a phone call that pauses playback. open() builds the loose JSON
 * options, await() alternates short real sleeps with virtual main-looper time, and toast() reads
 * the latest toast after the looper has run. The manager is a singleton, so tearDown releases it.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.obretec.smartedu.aiclass.R;

import com.netease.neliveplayer.playerkit.sdk.LivePlayer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The player's error paths behind the page's openLiveWithYunxin (the job itself, its retry and the
 * view's controls: activity.LiveBridgeTest): a bad url, no url, a phone call.
 */
@RunWith(RobolectricTestRunner.class)
public class YXLiveManagerTest {
    /**
     * Singleton shared with other tests, so it is released after each test.
     */
    private final YXLiveManager manager = YXLiveManager.getInstance();
    private AppCompatActivity activity;
    private RelativeLayout titleLayout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        titleLayout = new RelativeLayout(activity);
        activity.setContentView(titleLayout);
    }

    @After
    public void tearDown() {
        manager.release("");
    }

    @Test
    public void badUrlEndsInAnErrorAfterTheRetries() {
        // The URL has no host, so playback cannot start.
        open("rtmp:///live/class1", null);
        LivePlayer player = ((YXLiveView) titleLayout.findViewById(R.id.live_view_id)).getPlayer();
        // 30 virtual seconds let the player's delayed retries run out before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(player.isPlaying());
        assertEquals("视频解析出错", toast());

        // Releases the first player before opening again with options that have no url key.
        manager.release("");
        manager.openLive(activity, titleLayout, "{player:{width:'300'}}", "");
        assertEquals("直播播放地址为空", toast());
        // With no URL, an error toast is shown and no live view is added.
        assertNull(titleLayout.findViewById(R.id.live_view_id));
    }

    @Test
    public void aPhoneCallStopsPlayUntilItEnds() throws Exception {
        // A loopback socket with a backlog of 5 on a free port accepts the player's connection
        // while the try block holds it open.
        try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            open("rtmp://127.0.0.1:" + host.getLocalPort() + "/live/class1", null);
            LivePlayer player = ((YXLiveView) titleLayout.findViewById(R.id.live_view_id)).getPlayer();
            await(player::isPlaying);
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Both ringing and off-hook stop playback at once.
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertFalse(player.isPlaying());
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            assertFalse(player.isPlaying());
            // Back at idle, playback resumes, but only after the polling in await.
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
            await(player::isPlaying);
        }
    }

    private void open(String url, String player) {
        manager.openLive(activity, titleLayout, "{url:'" + url + "'" + (player != null ? ", player:" + player : "") + "}", "");
    }

    /** Lets the player's connect thread and its delayed retries run, up to 20 (virtual) seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 40 rounds of 500 ms give 20 virtual seconds, with 50 ms of real sleep per round for the
        // connect thread.
        assertTrue(await(condition, 40));
    }

    /**
     * Stops early once the condition holds, and returns its last value.
     */
    private static boolean await(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return condition.getAsBoolean();
    }

    /** ToastUtils shows its text in a view of its own, posted to the main thread. */
    private static String toast() {
        // The toast is posted, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
