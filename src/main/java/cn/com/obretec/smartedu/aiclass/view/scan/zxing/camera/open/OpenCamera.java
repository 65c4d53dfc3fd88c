package cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.open;

import android.hardware.Camera;

/**
 * Encapsulates the result of opening a {@link Camera} from {@link CameraOpener}.
 */
public final class OpenCamera {

  /** Camera ID  */
  private final int id;

  /** Camera Object  */
  private final Camera camera;

  /** Camera facing */
  private final CameraFacing facing;

  /** Camera 硬件方向 */
  private final int orientation;

  /**
   * Immutable result. id is the index passed to Camera.open, and orientation is
   * CameraInfo.orientation in degrees.
   */
  public OpenCamera(int id, Camera camera, CameraFacing facing, int orientation) {
    this.id = id;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  /** Return the camera 实例 */
  public Camera getCamera() {
    return camera;
  }

  /** Return the camera facing */
  public CameraFacing getFacing() {
    return facing;
  }

  /** Return the orientation */
  public int getOrientation() {
    return orientation;
  }

  @Override
  public String toString() {
    // Produces, for example, "Camera #0 : BACK,90".
    return "Camera #" + id + " : " + facing + ',' + orientation;
  }

}
