/*
 * Forwards one camera preview frame at a time to a Handler. requestPreviewFrame arms it with a
 * handler and a message code. The next onPreviewFrame sends a message with the preview width as
 * arg1, the height as arg2 and the frame bytes as obj, then disarms it, so a caller must re-arm
 * before each frame it wants. Frames that arrive while it is unarmed, or before the resolution is
 * known, are only logged.
 */
package cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/** 上报帧数据给handler，等待处理 */
final class CameraPreviewCallback implements Camera.PreviewCallback {
  private static final String TAG = CameraPreviewCallback.class.getSimpleName();

  private final CameraConfigurationManager configManager;
  private Handler handler;
  private int messageWhat;

  CameraPreviewCallback(CameraConfigurationManager configManager) {
    this.configManager = configManager;
  }

  void requestPreviewFrame(Handler handler, int message) {
    this.handler = handler;
    this.messageWhat = message;
  }

  /**
   * Called as preview frames are displayed.
   *
   * @param data the contents of the preview frame.
   * @param camera the {@link Camera} service object.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.getCameraResolution();
    Handler thePreviewHandler = handler;
    if (cameraResolution != null && thePreviewHandler != null) {
      Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      handler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler or resolution available");
    }
  }
}
