/*
 * Drives the camera screen through AppStart steps after a fresh sign-in, then checks what lands on
 * disk and what reaches the page. One test takes a picture, rotates it left and confirms, then
 * reads only the saved file's bounds to check the turn. The other picks the same album picture
 * eight times, checks that a ninth pick is refused with a toast, and checks that sending pushes
 * all eight. The platform server is stopped after each test.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The camera screen's rules, opened by the page's file input (CameraBridgeTest runs its jobs). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageScripts.class, AppStart.PictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HDAiclassCameraActivityTest {
    private final AppStart app = new AppStart();

    @Before
    public void signIn() throws Exception {
        app.signIn();
    }

    @After
    public void stop() {
        PlatformServer.stop();
    }

    @Test
    public void rotateTurnsThePhotoBeforeSaving() throws Exception {
        app.step("input camera1");
        app.step("click akv_camera_btn_shutter_rec");
        app.step("click akv_camera_btn_rotate_left");
        app.step("click akv_camera_btn_confirm");
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels. listFiles()[0] reads whichever file is listed first, so this relies on the
        // confirm having written exactly one picture to the capture directory.
        BitmapFactory.decodeFile(new File(StoragePaths.captureDir).listFiles()[0].getPath(), o);
        // A result that is taller than wide shows the quarter turn was applied to the saved file,
        // not just to the preview.
        assertTrue(o.outHeight > o.outWidth);
    }

    @Test
    public void albumPicksAreSentAndCappedAtEight() throws Exception {
        File picture = File.createTempFile("album", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 JPEG is enough for the picker to accept. Its pixels are never checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The remote IP is set before the remote input opens the camera screen.
        app.step("js setRemoteProjectIp 127.0.0.1, 1");
        app.step("input remote");
        for (int i = 0; i < 8; i++) {
            app.step("click akv_camera_btn_switch_to_album");
            app.step("pick " + picture);
        }
        // This ninth click, past the cap, shows the max-choose toast, which the next line checks.
        app.step("click akv_camera_btn_switch_to_album");
        assertEquals(app.front().getString(R.string.akc_snapshot_img_maxchoose_tip_txt), ShadowToast.getTextOfLatestToast());
        app.step("click akv_camera_btn_send_img_to_mobile");
        assertTrue(app.scripts().contains("javascript:aiclassCameraPicAction('PIC_PUSH')"));
        // The first recorded input value is comma-separated, so eight parts match the eight picks.
        assertEquals(8, app.inputs.get(0).split(",").length);
    }
}
