package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import com.blankj.utilcode.util.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The camera screen as the page opens it (JsInteractiveManager.openCameraForHD / openCameraForInput extras). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HDAiclassCameraActivityTest.PictureCamera.class)
public class HDAiclassCameraActivityTest {

    /** ShadowCamera hands an empty picture; this one hands a 64x48 JPEG. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private Activity activity;

    @Before
    public void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private Activity open(String reqType, boolean crop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HDAiclassCameraActivity.class);
        intent.putExtra("reqType", reqType);
        intent.putExtra("hdMode", "0");
        intent.putExtra("reqCrop", crop);
        intent.putExtra("reqOrientation", 0);
        if ("remote".equals(reqType)) {
            intent.putExtra("remoteIp", "127.0.0.1");
            intent.putExtra("remotePort", 1);
        }
        ActivityController<HDAiclassCameraActivity> controller = Robolectric.buildActivity(HDAiclassCameraActivity.class, intent).setup();
        activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.akv_camera_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<String> result(String retType) {
        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(retType, data.getStringExtra("retType"));
        return data.getStringArrayListExtra("retPath");
    }

    @Test
    public void photoIsSavedAndReturned() {
        open("camera1", false);
        click(R.id.akv_camera_btn_shutter_rec);
        click(R.id.akv_camera_btn_confirm);
        ArrayList<String> paths = result("PIC");
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("retAction"));
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(StoragePaths.captureDir + "PIC_"));
        assertTrue(new File(paths.get(0)).length() > 0);
    }

    @Test
    public void rotateTurnsThePhotoBeforeSaving() {
        open("camera1", false);
        click(R.id.akv_camera_btn_shutter_rec);
        click(R.id.akv_camera_btn_rotate_left);
        click(R.id.akv_camera_btn_confirm);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result("PIC").get(0), o);
        assertTrue(o.outHeight > o.outWidth);
    }

    @Test
    public void videoIsRecordedAndReturned() {
        open("camera2", false);
        click(R.id.akv_camera_btn_shutter_rec);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        click(R.id.akv_camera_btn_shutter_rec);
        click(R.id.akv_camera_btn_confirm_crop);
        ArrayList<String> paths = result("VIDEO");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(StoragePaths.captureDir + "VID_"));
    }

    @Test
    public void cropFailureReturnsAnEmptyList() throws Exception {
        open("camera1crop", true);
        click(R.id.akv_camera_btn_shutter_rec);
        click(R.id.akv_camera_btn_confirm);
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result("PIC").isEmpty());
    }

    @Test
    public void backCancelsWithAnEmptyList() {
        open("camera1", false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(result("PIC").isEmpty());
    }

    @Test
    public void albumPicksAreSentAndCappedAtEight() throws Exception {
        open("remote", false);
        File picture = new File(StoragePaths.IMAGE_PATH, "album.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (int i = 0; i < 8; i++) {
            click(R.id.akv_camera_btn_switch_to_album);
            Intent matisse = shadowOf(activity).getNextStartedActivityForResult().intent;
            Activity picker = Robolectric.buildActivity(com.zhihu.matisse.ui.MatisseActivity.class, matisse).setup().get();
            Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            shadowOf(activity).receiveResult(matisse, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        assertEquals(8, ((LinearLayout) activity.findViewById(R.id.akv_camera_layout_fail_small_img)).getChildCount());
        click(R.id.akv_camera_btn_switch_to_album);
        assertEquals(activity.getString(R.string.akc_snapshot_img_maxchoose_tip_txt), ShadowToast.getTextOfLatestToast());
        click(R.id.akv_camera_btn_send_img_to_mobile);
        assertEquals("PIC_PUSH", shadowOf(activity).getResultIntent().getStringExtra("retAction"));
        assertEquals(8, result("PIC").size());
    }
}
