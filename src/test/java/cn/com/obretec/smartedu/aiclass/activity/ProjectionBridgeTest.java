/*
 * Signs in through AppStart and checks three screen paths against servers on free loopback ports.
 * The page's startScreenProject and endScreenProject encode the screen for a ProjectionReceiver.
 * startRemoteDesk draws frames from a RemoteDeskServer. The camera input streams preview frames to
 * the receiver. The AVC encoder registered in signIn copies each input to its output after 30 ms,
 * so the receiver's file holds exactly what the test queued. stop() closes the receiver and the
 * desk server, deletes the received file, and stops both servers.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;
import cn.com.obretec.smartedu.aiclass.remotedesk.RemoteDeskProvider;
import cn.com.obretec.smartedu.aiclass.view.AiclassCameraPreview;
import cn.com.obretec.smartedu.aiclass.view.svnc.StudentRemoteView;
import cn.com.obretec.smartedu.aiclass.view.svnc.StudentSvncView;
import platform.PlatformServer;
import teacherpc.ProjectionReceiver;
import teacherpc.RemoteDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * From the app's start: signed in against the platform stand-in, the page's bridge calls
 * startScreenProject / endScreenProject, the camera input with setRemoteProjectIp, and
 * startRemoteDesk, against the teacher-PC stand-ins on free loopback ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageScripts.class, ProjectionBridgeTest.SurfaceEncoder.class})
public class ProjectionBridgeTest {

    /** The encoder's input surface, which the virtual display draws into; the test queues the "drawn" frames. */
    @Implements(MediaCodec.class)
    public static class SurfaceEncoder extends ShadowMediaCodec {
        /**
         * volatile, so the test thread's polling sees the codec written wherever it was started.
         */
        static volatile MediaCodec codec;
        @RealObject MediaCodec real;

        @Implementation
        protected Surface createInputSurface() {
            // An empty Surface gives the virtual display a target; nothing ever reads pixels from
            // it.
            return new Surface();
        }

        @Implementation
        @Override
        protected void native_start() {
            super.native_start();
            // The codec is published only after the shadow's start has run, so a non-null value
            // can already hand out input buffers.
            codec = real;
        }
    }

    private final AppStart app = new AppStart();
    private ProjectionReceiver pc;
    private RemoteDeskServer desk;

    @Before
    public void signIn() throws Exception {
        // Cleared first so that until waits for this test's codec, not one left over from an
        // earlier test.
        SurfaceEncoder.codec = null;
        // a hardware encoder's pace: one output buffer per input frame every 30 ms
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 21, (in, out) -> {
            // An interrupted sleep is ignored, and the copy still happens.
            try { Thread.sleep(30); } catch (InterruptedException e) { }
            // The output is the input unchanged, so the bytes the test queues reach the receiver
            // as written.
            out.put(in);
        }));
        app.signIn();
    }

    @After
    public void stop() throws Exception {
        if (pc != null) {
            pc.close();
            // The file is deleted only when a receiver was made; tests without one leave pc null.
            new File(pc.outputFile).delete();
        }
        if (desk != null) {
            desk.close();
        }
        PlatformServer.stop();
        LocalServer.getInstance().stop();   // the app's web-resource server, on its fixed port
    }

    @Test
    public void screenIsProjectedUntilThePcQuitsOrThePageEndsIt() throws Exception {
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        app.step("js startScreenProject 127.0.0.1, " + closed + ", 7, 2");
        // Half a second for the refused connection to be handled before the next start.
        app.settle(500);
        // the refused connection leaves nothing behind: the next start reaches the PC
        pc = new ProjectionReceiver(0);
        pc.start();
        app.step("js startScreenProject 127.0.0.1, " + pc.getPort() + ", 7, 2");
        // Input is queued only once a codec has started and the receiver has recorded its header
        // sizes.
        until(() -> SurfaceEncoder.codec != null && pc.sizes[4] != 0);
        // The last two arguments, 7 and 2, reach the receiver joined as "7_2".
        assertEquals("7_2", pc.userInfo);
        for (int i = 0; i < 3; i++) {
            MediaCodec codec = SurfaceEncoder.codec;
            // Waits up to 1,000,000 µs, one second, for a free input buffer.
            int index = codec.dequeueInputBuffer(1000000);
            ByteBuffer buffer = codec.getInputBuffer(index);
            // Six bytes per frame, with i as the last byte so that each frame differs.
            buffer.put(new byte[]{0, 0, 0, 1, 0x65, (byte) i});
            codec.queueInputBuffer(index, 0, 6, i, 0);
        }
        until(() -> pc.frames == 3);
        // Three frames of 6 bytes each make 3 × 6 = 18 bytes, so nothing was added or dropped on
        // the way.
        assertEquals(18, new File(pc.outputFile).length());

        pc.sendQuit();
        // The PC quitting ends the session. lastEnd is reset so the next wait sees only the next
        // end.
        until(() -> pc.lastEnd != null);
        pc.lastEnd = null;
        app.step("js startScreenProject 127.0.0.1, " + pc.getPort() + ", 7, 2");
        // sessions reaching 2 shows that a start after the PC quit opened a new connection.
        until(() -> pc.sessions == 2 && pc.sizes[4] != 0);
        app.step("js endScreenProject");
        until(() -> pc.lastEnd != null);
        // Neither the PC's quit nor the page's end produced a status callback for the page.
        assertTrue(app.scripts().isEmpty());
    }

    @Test
    public void thePageIsToldWhenProjectionOrRemoteDeskCannotStart() throws Exception {
        // An empty IP makes both starts report status 3 without connecting.
        app.step("js startScreenProject , 9000, 7, 2");
        app.step("js startRemoteDesk , 9001, 42");
        Intent consent = RuntimeEnvironment.getApplication().getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // answers is keyed by the class name of the activity the consent intent opens, so the
        // capture request comes back RESULT_CANCELED, reported as status 2.
        app.answers.put(consent.getComponent().getClassName(), new ActivityResult(Activity.RESULT_CANCELED, null));
        app.step("js startScreenProject 127.0.0.1, 9000, 7, 2");
        assertEquals(List.of("javascript:screenProjectionStatus('3')", "javascript:remoteDeskStatus('3')",
                "javascript:screenProjectionStatus('2')"), app.scripts());
    }

    @Test
    public void teachersScreenIsDrawnUntilThePcCloses() throws Exception {
        // A 64×48 desk on a free port.
        desk = new RemoteDeskServer(0, 64, 48);
        desk.start();
        app.step("js startRemoteDesk 127.0.0.1, " + desk.getPort() + ", 42");
        until(() -> desk.connections == 1 && desk.resolutionAccepted);
        // identity is passed as the message, so a failure shows what actually arrived.
        assertTrue(desk.identity, desk.identity.endsWith("_42"));
        desk.sendFrame(0xF800);
        until(() -> desk.acks == 1);
        // After one acknowledged frame, the provider's bitmap holds that frame's colour at (10,
        // 10), and exactly one StudentSvncView is on screen.
        assertEquals(Color.RED, RemoteDeskProvider.getRemoteDesk().getFrame().getPixel(10, 10));
        assertEquals(1, AppStart.find(app.front().getWindow().getDecorView(), StudentSvncView.class).size());

        // a message of an unknown type drops the connection and the view connects again
        desk.sendMessage(9, new byte[4]);
        // The count reaches 2 only once the view has reconnected without any step from the page.
        until(() -> desk.connections == 2);

        // ended and started again, the new start's connect taking the lock before the ending's
        // disconnect: the new connection stays
        Field lock = StudentRemoteView.class.getDeclaredField("decoderLock");
        lock.setAccessible(true);
        // lock.get(null) reads a static field. Holding its monitor makes the end's disconnect and
        // the new start's connect both wait until this block ends.
        synchronized (lock.get(null)) {
            app.step("js endRemoteDesk");
            app.step("js startRemoteDesk 127.0.0.1, " + desk.getPort() + ", 42");
            app.settle(2500);   // a start just after an end waits 2 s
        }
        // Once the lock is released, the third connection is made and kept: the next frame is
        // acknowledged and one view remains.
        until(() -> desk.connections == 3);
        desk.sendFrame(0x07E0);
        until(() -> desk.acks == 2);
        assertEquals(1, AppStart.find(app.front().getWindow().getDecorView(), StudentSvncView.class).size());
        desk.sendClose();
        // The PC's close message removes the view.
        until(() -> AppStart.find(app.front().getWindow().getDecorView(), StudentSvncView.class).isEmpty());
    }

    @Test
    public void cameraIsStreamedToThePcUntilTheStudentLeaves() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera and an AVC encoder with semi-planar colour are registered, so the camera
        // screen can open and find an encoder.
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        pc = new ProjectionReceiver(0);
        pc.start();
        app.step("js setRemoteProjectIp 127.0.0.1, " + pc.getPort());
        // The remote IP and the "remote" accept type make the page's file input open the camera
        // screen that streams.
        app.step("js setHDInputAcceptTypes remote");
        WebView page = AppStart.find(app.front().getWindow().getDecorView(), WebView.class).get(0);
        // The chrome client is called directly, as the page's file input would call it. The
        // callback ignores the chosen files.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, (ValueCallback<Uri[]>) files -> { }, new Input());
        Activity camera = app.waitFor("HDAiclassCameraActivity", 5000);
        SurfaceView preview = camera.findViewById(R.id.akv_camera_preview);
        // Robolectric never creates the surface, so each registered callback is told by hand,
        // which starts the preview.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        until(() -> pc.sizes[3] != 0);
        assertEquals("1_0", pc.userInfo);
        // Frame size follows the receiver's first two size entries: a luma plane of pixels bytes,
        // then interleaved chroma of pixels/2 bytes. For example, 640×480 gives 307200 + 153600 =
        // 460800 bytes.
        int pixels = pc.sizes[0] * pc.sizes[1];
        byte[] frame = new byte[pixels * 3 / 2];
        Arrays.fill(frame, 0, pixels, (byte) 1);
        // Each chroma pair is written as 2, then 3, in the camera's order.
        for (int i = pixels; i < frame.length; i += 2) {
            frame[i] = 2;
            frame[i + 1] = 3;
        }
        // the camera's NV21 (V, U) reaches the encoder as NV12 (U, V) behind the whole picture
        ((AiclassCameraPreview) preview).onPreviewFrame(frame, null);
        until(() -> pc.frames >= 1);
        byte[] encoded = Files.readAllBytes(Paths.get(pc.outputFile));
        // Because the encoder copies input to output, the file holds the converted frame. Reading
        // from pixels − 1 also checks the plane boundary: the luma byte 1 ends exactly where the
        // pair 3, 2 begins.
        assertArrayEquals(new byte[]{1, 3, 2}, Arrays.copyOfRange(encoded, pixels - 1, pixels + 2));

        app.step("back");
        // Leaving the camera screen ends the stream and returns to MainActivity.
        until(() -> pc.lastEnd != null);
        assertEquals("MainActivity", app.waitFor("MainActivity", 3000).getClass().getSimpleName());
    }

    /** The page's file input with its accept types set by the bridge. */
    private static class Input extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{""}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }

    private void until(BooleanSupplier condition) throws Exception {
        // Up to 100 settles of 100 ms, then an assert, like the polling loop in LiveBridgeTest.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            app.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
