package cn.com.obretec.smartedu.aiclass.manager.project;

import static cn.com.obretec.smartedu.aiclass.remotedesk.RemoteDeskTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.obretec.smartedu.aiclass.callback.SwitchCallback;
import teacherpc.ProjectionReceiver;

/** Camera streaming: ProjectManager → AvcEncoder → ProjectSocketService → the teacher PC. */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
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
            out.put(in);
        }));
    }

    @After
    public void tearDown() {
        ProjectManager.getInstance().cancelProjection();
    }

    @Test
    public void cameraFramesReachThePcAfterTheHeader() throws Exception {
        ProjectionReceiver pc = new ProjectionReceiver(0);
        pc.start();
        assertTrue(ProjectManager.getInstance().startProjection("127.0.0.1", pc.getPort(), "1", 0, 64, 48, callback));
        await(() -> events.contains("header true"));
        assertEquals("1_0", pc.userInfo);
        assertArrayEquals(new int[]{64, 48, 64, 48, 0}, pc.sizes);

        ProjectManager.getInstance().enqueueFrame(new byte[64 * 48 * 3 / 2]);
        await(() -> pc.frames >= 2);
        ProjectManager.getInstance().cancelProjection();
        await(() -> pc.lastEnd != null);
        assertTrue(events.contains("closed"));
        assertTrue(new File(pc.outputFile).delete());
        pc.close();
    }

    @Test
    public void aRefusedConnectionClosesTheStream() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ProjectManager.getInstance().startProjection("127.0.0.1", port, "1", 0, 64, 48, callback);
        await(() -> events.contains("closed"));
        assertTrue(!events.contains("header true"));
    }
}
