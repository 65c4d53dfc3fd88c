/*
 * Tests the VoiceRecorderManager singleton against a ShadowAudioRecord source whose reads block on
 * a semaphore, so the test decides how many chunks the recorder gets. Callback events go into a
 * queue that the test polls with timeouts, and streamed byte counts are added up. feed releases
 * permits and waits until the recorder is parked in its next read, so pause, resume, cancel and
 * stop land between known chunks. The recording's time limit is checked by advancing the main
 * looper clock, and the written WAV header and chunk order are checked afterwards.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.obretec.smartedu.aiclass.callback.RecordCallback;


import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each read blocks until the test lets one 100 ms chunk through; chunk n is filled with the byte n. */
    private final Semaphore chunks = new Semaphore(0);
    /**
     * Counts the reads started, including the one now blocked; feed compares it with the chunks
     * released.
     */
    private final AtomicInteger reads = new AtomicInteger();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private int audioBytes;
    /**
     * Total chunks let through so far.
     */
    private int released;

    private final RecordCallback callback = new RecordCallback() {
        public void onRecordStart(String path) { events.add("start"); }
        public void onRecordFinished(String path, boolean isSuccess) { events.add("finished " + isSuccess); }
        public void onRecordCancelled(String path) { events.add("cancelled"); }
        public void onAudioData(byte[] data, int length) { audioBytes += length; }
    };

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // The count is taken before blocking, so a read counts as started while it still
                // waits for its permit.
                int n = reads.incrementAndGet();
                chunks.acquireUninterruptibly();
                Arrays.fill(buffer, offset, offset + size, (byte) n);
                // Every read returns its full size; in these tests a chunk is 3200 bytes.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Lets count chunks through and waits until the recorder is blocked in the read after them. */
    private void feed(int count) throws InterruptedException {
        released += count;
        chunks.release(count);
        // reads passes released only once the recorder has begun the read after the last chunk let
        // through. The wait gives up after 1000 rounds of 5 ms.
        for (int i = 0; i < 1000 && reads.get() <= released; i++) {
            Thread.sleep(5);
        }
    }

    @Test
    public void pausedAudioIsStreamedButNotWrittenAndThe602sLimitStopsTheRecording() throws Exception {
        // A path in a subfolder under the temporary folder.
        File wav = new File(tmp.getRoot(), "rec/VOICE_1.wav");
        VoiceRecorderManager recorder = VoiceRecorderManager.getInstance();
        recorder.startRecording(wav.getPath(), callback);
        assertEquals("start", events.poll(5, TimeUnit.SECONDS));
        assertTrue(recorder.isRecording());

        // Chunks 1 and 2 are recorded, then chunks 3 and 4 are read while the recording is paused.
        feed(2);
        recorder.pauseRecording();
        feed(2);
        // A paused recording has no running limit.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(700));
        assertTrue(recorder.isRecording());
        recorder.resumeRecording();
        // After resuming, chunks 5 and 6 are recorded.
        feed(2);
        // The limit (602 s + 1 s) runs out and stops the recording after the chunk being read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(604));
        // Lets through chunk 7, the read that was blocked when the limit ran out.
        chunks.release();
        assertEquals("finished true", events.poll(5, TimeUnit.SECONDS));
        assertFalse(recorder.isRecording());
        // All seven chunks reached onAudioData, paused ones included: 7 × 3200 = 22400 bytes.
        assertEquals(7 * 3200, audioBytes);

        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Only chunks 1, 2, 5, 6 and 7 are written: 5 × 3200 = 16000 bytes.
        int data = 5 * 3200;
        // A 44-byte WAV header plus 16000 data bytes; the RIFF size at offset 4 is 36 + 16000 and
        // the data size at offset 40 is 16000.
        assertEquals(44 + data, file.limit());
        assertEquals(36 + data, file.getInt(4));
        assertEquals(data, file.getInt(40));
        // The first byte of each written chunk is its read number, which shows which chunks were
        // kept and in what order.
        byte[] chunkOrder = {file.get(44), file.get(44 + 3200), file.get(44 + 2 * 3200), file.get(44 + 3 * 3200), file.get(44 + 4 * 3200)};
        assertArrayEquals(new byte[]{1, 2, 5, 6, 7}, chunkOrder);
    }

    @Test
    public void cancelReportsCancelledAndStopWithNothingRecordingReportsNothing() throws Exception {
        VoiceRecorderManager recorder = VoiceRecorderManager.getInstance();
        recorder.startRecording(new File(tmp.getRoot(), "VOICE_2.wav").getPath(), callback);
        assertEquals("start", events.poll(5, TimeUnit.SECONDS));
        feed(1);
        // Cancels while the recorder is blocked in its second read; the release then lets that
        // read return before the cancelled event is awaited.
        recorder.cancelRecording();
        chunks.release();
        assertEquals("cancelled", events.poll(5, TimeUnit.SECONDS));

        recorder.stopRecording();
        // No event may arrive within 300 ms when stop is called with nothing recording.
        assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
        assertFalse(recorder.isRecording());
    }
}
