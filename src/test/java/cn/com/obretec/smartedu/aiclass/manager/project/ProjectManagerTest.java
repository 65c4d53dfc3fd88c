/*
 * Starts ProjectManager's camera projection toward a loopback port that nothing listens on, with a
 * Robolectric-registered AVC encoder standing in for hardware. It then waits for the
 * SwitchCallback events, expecting a close report and never an enabled header. The callback only
 * appends strings to a shared list that the test thread polls.
 */
package cn.com.obretec.smartedu.aiclass.manager.project;

import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.com.obretec.smartedu.aiclass.callback.SwitchCallback;

/** Camera streaming (ProjectManager → ProjectSocketService) to a PC that is not listening; the stream itself: activity.ProjectionBridgeTest. */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {
    /**
     * Callbacks append entries while the test thread polls the list, so a CopyOnWriteArrayList is
     * used instead of a plain ArrayList.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * "closed" comes from onHomeChanged; onRecentChanged records "header " plus its flag;
     * onBackChanged is ignored.
     */
    private final SwitchCallback callback = new SwitchCallback() {
        public void onHomeChanged(boolean enabled) { events.add("closed"); }
        public void onRecentChanged(boolean enabled) { events.add("header " + enabled); }
        public void onBackChanged(boolean enabled) { }
    };

    @Before
    public void setUp() {
        // a hardware encoder's pace: one output buffer per input frame every 30 ms
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 48 * 3 / 2, 64 * 48 * 3 / 2, (in, out) -> {
            try { Thread.sleep(30); } catch (InterruptedException e) { }
            // The encoder copies each input buffer straight to its output.
            out.put(in);
        }));
    }

    @After
    public void tearDown() {
        // Stops the singleton's projection whether or not the test passed.
        ProjectManager.getInstance().cancelProjection();
    }

    @Test
    public void aRefusedConnectionClosesTheStream() throws Exception {
        // Binding port 0 and closing the socket gives a port that nothing listens on, so the
        // connection is refused.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ProjectManager.getInstance().startProjection("127.0.0.1", port, "1", 0, 64, 48, callback);
        await(() -> events.contains("closed"));
        // A header enabled with true must never be reported when the connection failed.
        assertTrue(!events.contains("header true"));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s of real time), then asserts the condition
     * once more.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
