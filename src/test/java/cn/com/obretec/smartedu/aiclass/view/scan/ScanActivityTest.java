package cn.com.obretec.smartedu.aiclass.view.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.obretec.smartedu.aiclass.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The page's qRCodeScan: a camera frame holding a QR code comes back as qr_scan_result. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private Activity start() {
        Activity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SurfaceView view = activity.findViewById(R.id.scan_preview);
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
        }
        return activity;
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void decodesAQrFrame() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = start();
        Object manager = field(activity, "cameraManager");
        Camera opened = ((cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.open.OpenCamera) field(manager, "openCamera")).getCamera();
        Camera.Size size = opened.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("room-42", BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(opened).invokePreviewCallback(nv21);
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("room-42", shadowOf(activity).getResultIntent().getStringExtra("qr_scan_result"));
    }

    @Test
    public void closesWithoutACamera() {
        ShadowCamera.clearCameraInfo();
        Activity activity = start();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
