package cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.open.CameraOpener;
import cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.open.OpenCamera;

import java.io.IOException;

/**
 * Opens the back camera for scanning and hands single preview frames to a handler on request.
 */
public final class CameraManager {
  private final CameraConfigurationManager configManager = new CameraConfigurationManager();
  private final CameraPreviewCallback previewCallback = new CameraPreviewCallback(configManager);
  private OpenCamera openCamera;

  /**
   * False when there is no camera to open.
   */
  public synchronized boolean openDriver(SurfaceHolder holder) throws IOException {
    if (openCamera == null) {
      openCamera = CameraOpener.openCamera(-1);
      if (openCamera == null) {
        return false;
      }
      configManager.initFromCameraParameters(openCamera.getCamera());
      configManager.setDesiredCameraParameters(openCamera.getCamera());
    }
    Camera camera = openCamera.getCamera();
    camera.setPreviewDisplay(holder);
    camera.setDisplayOrientation(openCamera.getOrientation());
    camera.startPreview();
    return true;
  }

  public synchronized void closeDriver() {
    if (openCamera != null) {
      openCamera.getCamera().setOneShotPreviewCallback(null);
      openCamera.getCamera().stopPreview();
      openCamera.getCamera().release();
      openCamera = null;
    }
  }

  /**
   * The next preview frame goes to handler as message what, with the frame's width and height as
   * arg1/arg2 and the NV21 bytes as obj.
   */
  public synchronized void requestPreviewFrame(Handler handler, int what) {
    if (openCamera != null) {
      previewCallback.requestPreviewFrame(handler, what);
      openCamera.getCamera().setOneShotPreviewCallback(previewCallback);
    }
  }
}
