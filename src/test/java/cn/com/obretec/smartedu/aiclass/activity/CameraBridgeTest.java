/*
 * Drives the signed-in app through AppStart's steps (page bridge calls, clicks, swipes, picks, QR
 * input and file inputs) and checks the scripts the page receives or the URIs recorded in
 * app.inputs. Each test signs in before it runs and stops PlatformServer after it. The two shadows
 * in the Config replace the page's scripts and the picture camera. The front() and scripts()
 * helpers read the front activity's simple name and the scripts as one string. waitFor, shared
 * with UserPageBridgeTest, polls the app until a condition holds.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static cn.com.obretec.smartedu.aiclass.activity.UserPageBridgeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import com.yalantis.ucrop.view.CropImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** From the app's start: the page's camera, signature, video, scan and file-input calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageScripts.class, AppStart.PictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraBridgeTest {
    // Content-URI prefix of the FileProvider's "files" root, matched by the capture and record
    // paths in the last test.
    private static final String FILES = "content://cn.com.obretec.smartedu.aiclass.FileProvider/files/";
    private final AppStart app = new AppStart();
    private String server;

    @Before
    public void signIn() throws Exception {
        // signIn returns the server's base address, which is used to build the video, crop and
        // file URLs below.
        server = app.signIn();
    }

    @After
    public void stop() {
        PlatformServer.stop();
    }

    private String front() {
        return app.front().getClass().getSimpleName();
    }

    private String scripts() {
        return app.scripts().toString();
    }

    /** Waits for the one script the page gets and checks it. */
    private void pageGets(String regex) throws Exception {
        List<String> got = new ArrayList<>();
        // Every poll's scripts are added to got, and polling stops once anything has arrived; the
        // assertion then needs exactly one script, so two scripts arriving in the same poll fail
        // the test.
        waitFor(app, () -> got.addAll(app.scripts()) | !got.isEmpty());
        assertTrue(got.toString(), got.size() == 1 && got.get(0).matches(regex));
    }

    private static File file(String name) throws Exception {
        // A new temp directory for each call lets two pictures with the same name exist without
        // clashing.
        File f = new File(Files.createTempDirectory("picked").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 ARGB bitmap saved as JPEG at quality 90 gives the pickers a small, real image
            // file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private String takeCroppedPhoto() throws Exception {
        app.step("js takePhotoWithCrop");
        app.step("click akv_camera_btn_shutter_rec");
        app.step("click akv_camera_btn_confirm");
        // The camera screens close after confirming; waiting for MainActivity and 500 ms more lets
        // the crop result reach the page before the scripts are read.
        waitFor(app, () -> front().equals("MainActivity"));
        app.settle(500);
        return scripts();
    }

    @Test
    public void croppedPhotoReachesThePage() throws Exception {
        // The page expects a single xblSelectFinish call: a one-element JSON array as a string,
        // followed by the type 'image'.
        assertTrue(takeCroppedPhoto().matches("\\[xblSelectFinish\\('\\[\"/9j/.*\"]','image'\\)]"));
    }

    @Test
    public void failedCropGivesThePageNothing() throws Exception {
        File crops = new File(StoragePaths.cropDir);
        // Replacing the crop directory with a plain file of the same name makes writing the crop
        // fail, so the page gets no script at all.
        crops.delete();
        assertTrue(crops.createNewFile()); // the crop can't be written
        assertEquals("[]", takeCroppedPhoto());
    }

    @Test
    public void signatureReachesThePage() throws Exception {
        app.step("js openSignature u1");
        app.step("swipe signature_container");
        app.step("click confirm_button");
        // button1 is the positive button of the confirmation dialog; the callback then carries the
        // id u1 and an empty fourth argument.
        app.step("click button1");
        pageGets("xblSelectFinish\\('/9j/.*','image','u1',''\\)");
    }

    @Test
    public void downloadedVideoOpensInThePlayer() throws Exception {
        // The arguments are the URL, the file name and an empty third one; the video must open in
        // VideoPlayActivity and the page is then told openFileBack('1').
        app.step("js openFile " + server + "/files/video/lesson.mp4, lesson.mp4, ");
        waitFor(app, () -> front().equals("VideoPlayActivity"));
        assertTrue(scripts().endsWith("javascript:openFileBack('1')]"));
    }

    @Test
    public void scannedCodeReachesThePage() throws Exception {
        app.step("js qRCodeScan 1");
        app.step("qr room-42");
        waitFor(app, () -> front().equals("MainActivity"));
        // The scanned text reaches the page as the first argument, with an empty second one.
        assertEquals("[xblQRCodeScanCallable('room-42','')]", scripts());
    }

    @Test
    public void scanWithoutACameraGivesThePageNothing() throws Exception {
        // With no camera info registered, the scan request never leaves MainActivity and sends the
        // page nothing.
        ShadowCamera.clearCameraInfo();
        app.step("js qRCodeScan 1");
        assertEquals("MainActivity", front());
        assertEquals("[]", scripts());
    }

    @Test
    public void picturesAndFilesPickedForTheBridge() throws Exception {
        File a = file("a.jpg");
        app.step("js selectPhotos 1, 1");
        app.step("pick " + a);
        pageGets("xblSelectFinish\\('\\[\"/9j/.*\"]','image'\\)");
        app.step("js openFileChooser jpg");
        app.step("pick " + a);
        // The file chooser's callback carries the picture's data, the picked file's name and an
        // empty third argument.
        pageGets("xblFileSelectFinish\\('/9j/.*','a.jpg',''\\)");
    }

    @Test
    public void pickedPictureCroppedOrCancelled() throws Exception {
        String crop = "js selectPhotosWithCrop " + server + "/, 1";
        String png = "pick src/main/res/drawable/aiclass_logo.png";
        app.step(crop);
        app.step(png);
        // uCrop loads the picture asynchronously, so the crop menu is clicked only after the view
        // has its drawable.
        CropImageView image = ((UCropView) app.front().findViewById(R.id.ucrop)).getCropImageView();
        waitFor(app, () -> image.getDrawable() != null);
        app.step("click menu_crop");
        pageGets("xblSelectFinish\\('\\[\"/9j/.*\"]','image'\\)"); // uCrop's JPEG of the PNG
        app.step(crop);
        app.step(png);
        // Backing out of the crop screen returns to MainActivity with the no_selected_photo toast
        // and no script.
        app.step("back");
        assertEquals("MainActivity", front());
        assertEquals(app.front().getString(R.string.no_selected_photo), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", scripts());
    }

    @Test
    public void fileInputGetsThePickedUris() throws Exception {
        File a = file("a.jpg");
        app.step("input ");            // the platform's picker
        app.step("pick " + a + ", " + a);
        app.step("input png");         // Matisse
        app.step("pick " + a);
        app.step("input png");
        app.step("pick");
        app.step("input ");
        app.step("js clearInputUploadFiles");
        String picked = "content://cn.com.obretec.smartedu.aiclass.FileProvider/external/Download/a.jpg";
        // app.inputs holds one list per file input, in order: two URIs from the platform picker,
        // one from Matisse, none for an empty pick, and none for the input cleared by
        // clearInputUploadFiles. Each picked file is reported under the provider's
        // external/Download root, not under its temp path.
        assertEquals("[[" + picked + ", " + picked + "], [" + picked + "], [], []]", app.inputs.toString());
    }

    @Test
    public void fileInputGetsThePhotoVideoOrRecording() throws Exception {
        app.step("input camera1");
        app.step("back");
        app.step("input camera1");
        app.step("click akv_camera_btn_shutter_rec");
        app.step("click akv_camera_btn_confirm");
        app.step("input camera2");
        app.step("click akv_camera_btn_shutter_rec");
        // Five seconds of main-looper time pass between the two shutter clicks, so the video has a
        // length before it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.step("click akv_camera_btn_shutter_rec");
        app.step("click akv_camera_btn_confirm_crop");
        app.step("input vrocstart");
        app.step("input vrocstop");
        // Four results are expected: an empty one for the cancelled photo, then the photo, the
        // video and the voice recording under the capture and record folders.
        waitFor(app, () -> app.inputs.size() == 4);
        assertTrue(app.inputs.toString(), app.inputs.toString().matches("\\[\\[], \\[" + FILES + "capture/PIC_.*\\.jpg], \\["
                + FILES + "capture/VID_.*], \\[" + FILES + "record/VOICE_.*\\.wav]]"));
    }
}
