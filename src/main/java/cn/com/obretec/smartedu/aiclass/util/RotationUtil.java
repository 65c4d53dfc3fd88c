package cn.com.obretec.smartedu.aiclass.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Angles for the camera: how far the preview and the taken picture must turn to stand upright on
 * the current screen rotation.
 */
public class RotationUtil {

    /**
     * The display orientation for camera camIdx, as in Camera.setDisplayOrientation's documentation
     * (the front camera's image is mirrored).
     */
    public static int getDisplayOrientation(Context context, int camIdx) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camIdx, info);
        WindowManager wm = context instanceof Activity ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * How far a picture of camera camIdx turns to stand as the preview shows it: the angle of
     * getDisplayOrientation. The camera screen hands the camera index (the one its picture callback
     * gives) and adds the front camera's portrait offset itself.
     */
    public static int computeRotation(Activity activity, int camIdx) {
        return getDisplayOrientation(activity, camIdx);
    }

    /**
     * The bitmap turned clockwise by degree; the same bitmap when there is nothing to turn.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
