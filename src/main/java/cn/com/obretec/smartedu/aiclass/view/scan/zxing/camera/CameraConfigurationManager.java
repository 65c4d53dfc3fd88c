package cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks the preview size for scanning: of the camera's preview sizes, the one whose pixel count is
 * closest to 1280x720. The chosen size is the resolution the preview frames arrive in.
 */
final class CameraConfigurationManager {
  private static final int TARGET_PIXELS = 1280 * 720;

  private Point cameraResolution;

  void initFromCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    Camera.Size best = parameters.getPreviewSize();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        if (best == null || Math.abs(size.width * size.height - TARGET_PIXELS) < Math.abs(best.width * best.height - TARGET_PIXELS)) {
          best = size;
        }
      }
    }
    if (best != null) {
      cameraResolution = new Point(best.width, best.height);
    }
  }

  void setDesiredCameraParameters(Camera camera) {
    if (cameraResolution == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    camera.setParameters(parameters);
  }

  Point getCameraResolution() {
    return cameraResolution;
  }
}
