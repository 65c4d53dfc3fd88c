/*
 * Camera directions; the ordinals match Android's CameraInfo facing values.
 */
package cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.open;

/** 摄像头方向  */
public enum CameraFacing {

  BACK,

  FRONT
}
