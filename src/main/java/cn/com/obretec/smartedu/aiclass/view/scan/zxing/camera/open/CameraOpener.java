/*
 * Opens an Android camera and wraps it in OpenCamera with its index, facing and hardware
 * orientation. A negative index asks for the first back-facing camera, and falls back to camera 0
 * if none faces back. A non-negative index opens that camera only if it exists. The result is null
 * when the device has no cameras or the requested index is out of range.
 */
package cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.open;

import android.hardware.Camera;
import android.util.Log;

/**
 * Utility class to open the camera
 */
public final class CameraOpener {

    private static final String TAG;

    static {
        TAG = "cn.com.obretec.smartedu.aiclass.view.scan.zxing.i.f.c";
    }

    /** @return {@link OpenCamera} 打开相机  */
    public static OpenCamera openCamera(int cameraIndex) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }

        boolean explicitRequest = cameraIndex >= 0;

        Camera.CameraInfo selectedCameraInfo = null;
        int index;
        // 没有指定相机序号
        if (!explicitRequest) {
            // 默认后置，遍历寻找后置方向的相机
            index = 0;
            while (index < numCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                // CameraInfo.facing (0 back, 1 front) is mapped to the enum by ordinal, so the
                // enum order must stay BACK, FRONT.
                if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
                    // 找到BACK相机
                    selectedCameraInfo = cameraInfo;
                    break;
                }
                index++;
            }
        } else {// 指定相机序号
            index = cameraIndex;
            if (index < numCameras) {
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, selectedCameraInfo);
            }
        }

        // 打开相机
        Camera camera;
        // Index reaches numCameras only when the search found no back camera, or when an explicit
        // request is past the last camera, e.g. index 2 on a two-camera device.
        if (index < numCameras) {
            Log.i(TAG, "Opening camera #" + index);
            camera = Camera.open(index);
        } else {
            if (explicitRequest) {
                Log.w(TAG, "Requested camera does not exist: " + cameraIndex);
                camera = null;
            } else {
                Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                index = 0;
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedCameraInfo);
            }
        }
        // Only the out-of-range explicit request leaves camera null here.
        if (camera == null) {
            return null;
        }
        return new OpenCamera(index,
                              camera,
                              CameraFacing.values()[selectedCameraInfo.facing],
                              selectedCameraInfo.orientation);
    }

}
