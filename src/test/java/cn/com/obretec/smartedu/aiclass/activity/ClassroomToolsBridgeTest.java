/*
 * Runs the classroom tools from a signed-in MainActivity: the local WebSocket that carries a
 * teacher's course start to the page, the navigation-key lock, the page's voice recorder and the
 * floating menu's recorder. setUp gives the shadow AudioRecord a source that blocks 20 ms per read
 * and then reports the full requested size. It then signs in and checks that MainActivity is in
 * front. tearDown closes the app, clears the audio source and stops the platform server. The tests
 * move time on with app.settle or by idling the main looper, then read back page scripts,
 * broadcasts, preferences and files on storage.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import com.example.edcationcloud.ccs.remote.RemoteConnectServerService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The classroom tools from the app's start, each driven by the page's bridge calls or the floating windows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageScripts.class)
public class ClassroomToolsBridgeTest {
    private final AppStart app = new AppStart();
    private String server;

    @Before
    public void setUp() throws Exception {
        // The microphone: 100 ms of 16 kHz mono a read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Each read takes 20 ms of wall time; an interrupt ends the read with 0 bytes
                    // instead of throwing.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                // The whole request is reported as read, and the buffer's contents are left as
                // they are.
                return size;
            }
        });
        server = app.signIn();
        assertEquals("MainActivity", app.front().getClass().getSimpleName());
    }

    @After
    public void tearDown() {
        app.close();
        ShadowAudioRecord.clearSource();
        PlatformServer.stop();
    }

    /** The teacher calls the class; returns how many student sockets got it. */
    private String call() throws Exception {
        // The server's call endpoint for course k1, room r1 and class tc101; the body reports the
        // number of sockets reached, e.g. {"sent":1}.
        try (InputStream in = new URL(server + "/_stub/call?courseId=k1&roomId=r1&classId=tc101").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void courseStartReachesThePageUntilTheSocketIsStoppedOrTheStudentLogsOut() throws Exception {
        app.step("js prepareLocalWs");
        app.settle(500);
        assertEquals("{\"sent\":1}", call());
        // The page gets the three ids from the call in the same order.
        assertEquals("javascript:xblStudentStartTeach('k1','r1','tc101')", app.awaitScript("xblStudentStartTeach", 5000));

        app.step("js changeLocalWsStatus 0");
        app.settle(6000); // past the reconnect delay
        // Status 0 stops the local socket; the zero count after the wait shows it did not come
        // back on its own.
        assertEquals("{\"sent\":0}", call());

        app.step("js changeLocalWsStatus 1");
        app.settle(500);
        assertEquals("{\"sent\":1}", call());
        app.step("js padLoginOut");
        app.settle(6000);
        assertEquals("HDAiclassLoginActivity", app.front().getClass().getSimpleName());
        // Logging out returns to HDAiclassLoginActivity and also closes the socket, so the count
        // drops to 0 again.
        assertEquals("{\"sent\":0}", call());
    }

    @Test
    public void lockHidesTheKeysUntilThePageUnlocksOrTheLockTimeRunsOut() throws Exception {
        // At the start the host's device id came back through ReplyHandler (3027 -> 4010) and was kept.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("HZ_SharedPreferences", 0)
                .getString("extra.device.id.result", null));
        app.step("js disableSysNavgTools");
        assertTrue(RemoteConnectServerService.backButtonHidden);
        assertTrue(RemoteConnectServerService.homeButtonHidden);
        app.step("js enableSysNavgTools");
        assertFalse(RemoteConnectServerService.backButtonHidden);
        List<String> actions = new ArrayList<>();
        // Only the broadcasts addressed to the launcher package are kept, with the vendor prefix
        // stripped from each action.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher3".equals(intent.getPackage())) {
                actions.add(intent.getAction().replace("com.linspirer.edu.", ""));
            }
        }
        // The last six actions must be the three disables followed by the three enables, for back,
        // home and recent.
        assertEquals(Arrays.asList("disableback", "disablehome", "disablerecent", "enableback", "enablehome", "enablerecent"),
                actions.subList(actions.size() - 6, actions.size()));

        // The platform's lockDuration "0" leaves the default hour; then the page is told to unlock.
        app.step("js disableSysNavgTools");
        // At 59 minutes the lock still holds and no unlock script is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertNull(app.awaitScript("xblPadUnLock", 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two minutes later (61 in all), past the hour, the page gets xblPadUnLock and the home
        // key is shown again.
        assertEquals("javascript:xblPadUnLock()", app.awaitScript("xblPadUnLock", 1000));
        assertFalse(RemoteConnectServerService.homeButtonHidden);
    }

    @Test
    public void thePagesRecorderWritesA16kMonoWav() throws Exception {
        app.step("js hdVoiceRecorder 1");
        // Command 1 starts the recorder; the page must get a start result of '3'.
        assertEquals("javascript:hdVoiceRecorderStartResult('3')", app.awaitScript("hdVoiceRecorderStartResult", 5000));
        app.settle(300);
        app.step("js hdVoiceRecorder 2");
        app.step("js hdVoiceRecorder 3");
        app.settle(300);
        app.step("js hdVoiceRecorder 4");
        app.settle(500);
        File[] wavs = new File(StoragePaths.RECORD_DIR_PATH).listFiles();
        assertEquals(1, wavs.length);
        // WAV header fields are little-endian: offset 22 is the channel count, 24 the sample rate
        // and 40 the data length after the 44-byte header.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(wavs[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        byte[] riff = new byte[4];
        wav.get(riff);
        assertArrayEquals("RIFF".getBytes(), riff);
        assertEquals(1, wav.getShort(22));
        assertEquals(16000, wav.getInt(24));
        assertTrue(wav.getInt(40) > 0);
        // The data length must match the file exactly, e.g. a 6444-byte file holds 6400 data
        // bytes.
        assertEquals(wav.limit() - 44, wav.getInt(40));
    }

    @Test
    public void theFloatingMenusRecorderSavesToTheWorksFolder() throws Exception {
        // Three seconds let the floating menu appear before it is looked up.
        app.settle(3000);
        View menu = app.overlay(R.id.expandButton);
        assertNotNull(menu);
        click(menu, R.id.expandButton);
        click(menu, R.id.btnSync);
        View timer = app.overlay(R.id.chronometer);
        assertNotNull(timer);
        app.settle(300);
        click(menu, R.id.expandButton);
        click(menu, R.id.btnSync);
        // Pressing record a second time while recording only shows the "recording in progress"
        // toast.
        assertEquals("正在录音中", ShadowToast.getTextOfLatestToast());
        click(timer, R.id.stop);
        app.settle(500);
        File[] saved = new File(StoragePaths.DEFAULT_SAVE_DIR).listFiles();
        // Stopping from the timer window saves exactly one .wav file into DEFAULT_SAVE_DIR.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".wav"));
    }

    /** Clicks after the windows' 500 ms guard against repeated clicks. */
    private void click(View root, int id) throws Exception {
        app.settle(300);
        root.findViewById(id).performClick();
        app.settle(100);
    }
}
