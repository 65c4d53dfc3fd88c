/*
 * Shows a live camera preview on its surface and drives the android.hardware.Camera through the
 * surface lifecycle: surfaceCreated opens the camera at camIdx, surfaceChanged reapplies sizes and
 * orientation, and surfaceDestroyed releases the recorder and the camera. setCameraParameters
 * picks the preview and picture sizes and stores previewSize; startRecording uses it as the MP4
 * video size and startStreaming as the projection dimensions. Every preview frame is queued to
 * ProjectManager. Streaming is started and cancelled on pool threads, and touches give
 * tap-to-focus and pinch zoom. Set videoMode, isCameraProject and the other flags before the
 * surface exists, since opening the camera reads them.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import cn.com.obretec.smartedu.aiclass.callback.SwitchCallback;
import cn.com.obretec.smartedu.aiclass.manager.project.ProjectManager;
import cn.com.obretec.smartedu.aiclass.util.RotationUtil;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.pool.ThreadUtil;
import com.v.service.lib.pool.core.RunnableTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AiclassCameraPreview extends SurfaceView implements Callback, PreviewCallback {
	/**
	 * Index passed to Camera.open; switchCamera only toggles between 0 and 1, and pictureCallback
	 * reports it with each photo.
	 */
	private int camIdx = 0;

	private Camera camera;
	private CameraStatusListener statusListener;

	/**
	 * When true, setCameraParameters sets only the preview size, and surfaceChanged stops the
	 * preview and reattaches the display around reconfiguration.
	 */
	private boolean videoMode;
	private boolean autoFocusSupported = true;
	/**
	 * Finger spacing at the last pinch event; each move compares against it to choose one zoom
	 * step in or out.
	 */
	private float zoomDistance = 1;
	/**
	 * Makes getBestPreviewSize prefer a 4:3 size over the camera's current default when there is
	 * no exact screen match.
	 */
	private boolean isCameraProject = false;

	private boolean cameraOpened = false;
	private int screenOrientation = 0;
	/**
	 * Set while an autoFocus request is pending and cleared in its callback, so taps during a
	 * focus are dropped.
	 */
	private boolean focusing = false;

	private MediaRecorder mediaRecorder;
	/**
	 * Null until setCameraParameters succeeds; startRecording and startStreaming both depend on
	 * it.
	 */
	private Size previewSize;
	/**
	 * Holds the ip given to startStreaming; a non-blank value means streaming is wanted. It is
	 * volatile because the pool task reads it after stopStreaming may have cleared it on another
	 * thread.
	 */
	private volatile String recordPath;
	private Integer recordId;
	/**
	 * Seconds; startRecording passes recordTime * 1000 to setMaxDuration, so 30 gives a 30000 ms
	 * cap, and 0 leaves recording without a duration limit.
	 */
	private int recordTime;
	/**
	 * Picks the recording bit rate: 4 * 1024 * 1024 = 4194304 bits/s when true, and half that
	 * otherwise.
	 */
	private boolean hdMode;

	/**
	 * Registers this view as the holder's callback, so the camera is opened only once the surface
	 * exists.
	 */
	public AiclassCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 相机状态回调：自动对焦结果与拍照数据
	 */
	public interface CameraStatusListener {

		public void onAutoFocus2(boolean success);

		public void onPictureTaken2(byte[] data, int camIdx);
	}

	/**
	 * Orders sizes by width alone, ascending, and ignores height; both size pickers scan the
	 * sorted list, so later entries are never narrower.
	 */
	private class SizeComparator implements Comparator<Size> {

		private SizeComparator() {

		}

		public int compare(Size a, Size b) {
			if (Build.VERSION.SDK_INT < 14) {
				return a.width < b.width ? -1 : a == b ? 0 : 1;
			}
			return Integer.compare(a.width, b.width);
		}
	}

	/**
	 * Releases the held camera first, because Camera.open fails on an index that is still in use;
	 * the new preview goes to the same surface holder.
	 */
	private void startCamera(int idx) {
		releaseCamera();
		this.camIdx = idx;
		openCamera(holder);
	}

	/**
	 * Prefers the largest size with exactly the default preview's aspect ratio where width is at
	 * most ScreenUtils.getScreenWidth() or height is at most ScreenUtils.getScreenHeight(). Otherwise it takes the largest size overall.
	 * Returns null for an empty list.
	 */
	private Size getBestPictureSize(Camera.Parameters param) {
		List<Size> sizeList = param.getSupportedPictureSizes();
		if (sizeList == null) {
			// With no list, falls back to the screen size, built through the open camera because
			// Size is an inner class of Camera.
			return camera.new Size(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
		}
		Collections.sort(sizeList, new SizeComparator());
		Size bestSize = null;
		Size subBestSize = null;
		Size defaultSize = null;

		float aspectRatio = 0f;
		Size defaultPreview = param.getPreviewSize();
		if (defaultPreview != null) {
			aspectRatio = (float) defaultPreview.width / defaultPreview.height;
		}

		for (int i = 0; i < sizeList.size(); i++) {
			Size size = sizeList.get(i);
			Logger.i("AiclassCameraPreview", "getBestPictureSize support size:" + size.width + " x " + size.height, false);
			// Replaces the running best only when both sides are at least as large; e.g. after
			// 1920x1080, a 2048x1000 size is skipped because its height is smaller.
			if (bestSize == null || (size.width >= bestSize.width && size.height >= bestSize.height)) {
				bestSize = size;
			}
			if (aspectRatio > 0) {
				if (size.width <= ScreenUtils.getScreenWidth() || size.height <= ScreenUtils.getScreenHeight()) {
					// Exact float comparison, which still matches true multiples; e.g. a 640x480
					// default and 1600x1200 both round 4/3 to the same float.
					if ((float) size.width / size.height == aspectRatio) {
						if (subBestSize == null || (size.width >= subBestSize.width && size.height >= subBestSize.height)) {
							subBestSize = size;
						}
					}
				}
			}
		}
		defaultSize = subBestSize != null ? subBestSize : bestSize;
		if (defaultSize != null) {
			Logger.i("AiclassCameraPreview", "getBestPictureSize-->fitSize:" + defaultSize.width + " x " + defaultSize.height, false);
		}
		return defaultSize;
	}

	/**
	 * Euclidean distance between the first two pointers; e.g. (0,0) and (3,4) give 5. Returns 0
	 * when reading the second pointer throws.
	 */
	private float getFingerDistance(MotionEvent paramMotionEvent) {
		try {
			float f1 = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
			float f2 = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
			float dis = (float) Math.sqrt(f1 * f1 + f2 * f2);
			return dis;
		} catch (Exception e) {
			e.printStackTrace();
			return 0f;
		}
	}

	/**
	 * Priority: an exact ScreenUtils.getScreenWidth() x ScreenUtils.getScreenHeight() match first. Then, when projecting, the widest 4:3 size
	 * or else subBestSize1. Otherwise the current default size, then the 4:3 or subBestSize1
	 * choice. Last come subBestSize2 and the largest size.
	 */
	private Size getBestPreviewSize(Camera.Parameters param) {
		Size bestSize = null;
		Size fitSize = null;
		Size ratioSize = null;
		Size srcSize = null;
		Size subBestSize1 = null;
		Size subBestSize2 = null;
		Size defaultSize = null;
		List<Size> sizeList = param.getSupportedPreviewSizes();
		if (sizeList == null) {
			return camera.new Size(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
		}
		Collections.sort(sizeList, new SizeComparator());
		Size defaultPreview = param.getPreviewSize();
		if (defaultPreview != null) {
			Logger.i("AiclassCameraPreview", "getPreviewSize default preview size:" + defaultPreview.width + " x " + defaultPreview.height, false);
		}
		for (int i = 0; i < sizeList.size(); i++) {
			Size size = sizeList.get(i);
			Logger.i("AiclassCameraPreview", "getPreviewSize support size:" + size.width + " x " + size.height, false);
			if (bestSize == null || (size.width >= bestSize.width && size.height >= bestSize.height)) {
				bestSize = size;
			}
			// 4:3
			if (size.width * 3 == size.height * 4) {
				ratioSize = size;
			}
			// 一样的尺寸
			if (defaultPreview != null) {
				if (size.width == defaultPreview.width && size.height == defaultPreview.height) {
					srcSize = size;
				}
			}
			// 如果宽度 = 屏幕宽,高 = 屏幕高
			if (size.width == ScreenUtils.getScreenWidth() && size.height == ScreenUtils.getScreenHeight()) {
				fitSize = size;
			} else {
				// 第一次进来时
				if (size.width == ScreenUtils.getScreenWidth() || size.height == ScreenUtils.getScreenHeight()) {
					if (subBestSize1 == null) {
						subBestSize1 = size;
					} else {
						// 如果宽或高任意一个小于屏幕
						if (size.width < ScreenUtils.getScreenWidth() || size.height < ScreenUtils.getScreenHeight()) {
							subBestSize2 = size;
						}
					}
				}
			}
		}

		// Example with a 1920x1080 screen and sizes 1280x720, 1440x1080 and 1920x1080: 1440x1080
		// becomes both ratioSize and subBestSize1, but the exact 1920x1080 match wins.
		if (fitSize == null) {
			Logger.i("AiclassCameraPreview", "getPreviewSize isCameraProject...." + isCameraProject, false);
			// 如果有课件投影(实时录像)
			if (isCameraProject) {
				// 当寻找的尺寸的前后---没有比例为4:3，选择可寻找尺寸的前最大尺寸
				defaultSize = ratioSize == null ? subBestSize1 : ratioSize;
			} else if (srcSize != null) {
				// 否则  ， 如果有，选择一样的尺寸
				defaultSize = srcSize;
			} else {
				// 否则 如果寻找的尺寸的前后---没有比例为4:3，选择可寻找尺寸的前最大尺寸
				defaultSize = ratioSize == null ? subBestSize1 : ratioSize;
			}
		} else {
			defaultSize = fitSize;
		}
		// A non-empty list always sets bestSize, so the result is null only for an empty list;
		// setCameraParameters then fails on that null.
		if (defaultSize == null) {
			// 都没有时退回到最大尺寸
			defaultSize = subBestSize2 != null ? subBestSize2 : bestSize;
		}
		if (defaultSize != null) {
			Logger.i("AiclassCameraPreview", "getPreviewSize-->fitSize:" + defaultSize.width + " x " + defaultSize.height, false);
		}
		return defaultSize;
	}

	/**
	 * 画面缩放
	 * 
	 * @param zoomIn
	 *            是否放大
	 */
	private void adjustZoom(boolean zoomIn, Camera pCamera) {
		// Moves one step per call and clamps the value to 0..getMaxZoom(). A null camera or a
		// parameters failure is caught, which leaves the zoom unchanged.
		try {
			Camera.Parameters pParameters = pCamera.getParameters();
			if (pParameters.isZoomSupported()) {
				int maxZoom = pParameters.getMaxZoom();
				int curZoom = pParameters.getZoom();
				if (zoomIn) {
					if (curZoom < maxZoom) {
						curZoom++;
					}
				} else {
					if (curZoom > 0) {
						curZoom--;
					}
				}
				pParameters.setZoom(curZoom);
				pCamera.setParameters(pParameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies parameters, preview display and orientation before startPreview, then attaches the
	 * frame callback so frames start reaching onPreviewFrame. On any failure releaseResources
	 * frees the recorder and whatever camera the field still holds.
	 */
	private synchronized void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open(this.camIdx);
			setCameraParameters();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(RotationUtil.getDisplayOrientation(this.getContext(), this.camIdx));
			camera.startPreview();
			camera.setPreviewCallback(this);
			cameraOpened = true;
		} catch (Exception e) {
			Logger.i("AiclassCameraPreview", "initCamera---->exception....." + e.getMessage(), false);
			releaseResources();
			cameraOpened = false;
		}
	}

	private void releaseCamera() {
		try {
			if (this.camera != null) {
				// Clears the frame callback before stopping, so no frame reaches onPreviewFrame
				// from a released camera.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
				cameraOpened = false;
			}
		} catch (Exception e) {
			Logger.i("AiclassCameraPreview", "releaseCamera--->exception...." + e.getMessage(), false);
		}
	}

	private void setCameraParameters() {
		try {
			Logger.i("AiclassCameraPreview", "setCameraParameters-->screen w:" + ScreenUtils.getScreenWidth() + " ,h:" + ScreenUtils.getScreenHeight(), false);
			Camera.Parameters param = camera.getParameters();
			// A null size from the pickers throws here. The catch then skips setParameters, so the
			// camera keeps its previous settings and previewSize is not updated.
			if (this.videoMode) {
				Size bestPreview = getBestPreviewSize(param);
				param.setPreviewSize(bestPreview.width, bestPreview.height);
				this.previewSize = bestPreview;
			} else {
				param.setPictureFormat(256);
				param.setPreviewFormat(ImageFormat.NV21);
				Size bestPreview = getBestPreviewSize(param);
				param.setPreviewSize(bestPreview.width, bestPreview.height);
				this.previewSize = bestPreview;
				Size bestPictureSize = getBestPictureSize(param);
				param.setPictureSize(bestPictureSize.width, bestPictureSize.height);
			}
			// autoFocusSupported follows this check, and when it is off triggerAutoFocus reports
			// false at once.
			List<String> focusMode = param.getSupportedFocusModes();
			if (focusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				this.autoFocusSupported = true;
			} else {
				this.autoFocusSupported = false;
			}
			this.camera.setParameters(param);
		} catch (Exception e) {
			Logger.i("AiclassCameraPreview", "setCameraParameters-->exception...." + e.getMessage(), false);
		}
	}

	/**
	 * Returns true once any listed encoder reports the video/avc type. Always false at platform
	 * level 17 and below, or when the scan throws.
	 */
	private static boolean supportsAvcEncoder() {
		boolean supported = false;
		try {
			if (android.os.Build.VERSION.SDK_INT > 17) {
				int numCodecs = MediaCodecList.getCodecCount();
				for (int i = numCodecs - 1; i >= 0; i--) {
					MediaCodecInfo localMediaCodec = MediaCodecList.getCodecInfoAt(i);
					if (!localMediaCodec.isEncoder()) {
						continue;
					}
					String[] types = localMediaCodec.getSupportedTypes();
					for (int j = 0; j < types.length; j++) {
						if (types[j].equalsIgnoreCase("video/avc")) {
							supported = true;
							return supported;
						}
					}
				}
			}
		} catch (Exception localException) {

		}
		return false;
	}

	public void triggerAutoFocus() {
		// Takes a local copy so the null check and the autoFocus call use the same reference even
		// if the field is released in between.
		Camera cameraInUse = this.camera;
		if (cameraInUse == null) {
			return;
		}
		if (autoFocusSupported) {
			if (focusing) {
				Logger.i("AiclassCameraPreview", "autoFocus...return,last focus unfinish....", false);
				return;
			}
			try {
				focusing = true;
				cameraInUse.autoFocus(new AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						if (statusListener != null) {
							statusListener.onAutoFocus2(success);
						}
						focusing = false;
					}
				});
			} catch (Exception e) {
				// When autoFocus throws, the listener still gets false and the guard is cleared,
				// so later taps can focus again.
				if (statusListener != null) {
					statusListener.onAutoFocus2(false);
				}
				focusing = false;
			}
		} else {
			if (statusListener != null) {
				statusListener.onAutoFocus2(false);
			}
			focusing = false;
		}
	}

	public int getCamIdx() {
		return this.camIdx;
	}

	public void switchCamera() {
		// Only indexes 0 and 1 toggle; any other camIdx leaves the camera unchanged.
		if (this.camIdx == 0) {
			startCamera(1);
		} else if (this.camIdx == 1) {
			startCamera(0);
		}
	}

	public boolean isCameraOpened() {
		return cameraOpened;
	}

	/**
	 * Returns false for a blank path or for any setup failure, after releasing the recorder. It
	 * needs previewSize, so the camera must already have been configured.
	 */
	public boolean startRecording(String savingPath) {
		if (StringUtils.isBlank(savingPath)) {
			return false;
		}
		try {
			if (camera == null) {
				openCamera(holder);
			}
			mediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder can use it, and
			// releaseMediaRecorder locks it again. The calls below follow MediaRecorder's required
			// order: sources, then output format, then size and encoders, then prepare and start.
			camera.unlock();
			mediaRecorder.reset();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
			if (hdMode) {
				mediaRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);
			} else {
				mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			}
			int orientation = RotationUtil.getDisplayOrientation(getContext(), camIdx);
			// The front camera (index 1) with screenOrientation 1 adds 180, so a display
			// orientation of 90 becomes 270. A sum such as 270+180 = 450 is not a valid hint; the
			// inner catch then lets recording go on without one.
			if (camIdx == 1 && screenOrientation == 1) {
				// 竖屏 前置
				orientation += 180;
				try {
					// 反转
					mediaRecorder.setOrientationHint(orientation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 横屏  或 后置录像 
				mediaRecorder.setOrientationHint(orientation);
			}
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setMaxDuration(recordTime * 1000);
			File savePath = new File(savingPath);
			// getParentFile() is null for a bare file name, which throws and makes the method
			// return false.
			if (!savePath.getParentFile().exists()) {
				savePath.getParentFile().mkdirs();
			}
			mediaRecorder.setOutputFile(savingPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			releaseMediaRecorder();
			return false;
		}

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Each non-null frame goes to ProjectManager's queue; frames arrive only while the
		// callback set in openCamera is attached.
		if (data != null) {
			ProjectManager.getInstance().enqueueFrame(data);
		}
	}

	/**
	 * 多点触碰：单击对焦和双指缩放
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// With one finger, only lifting it triggers a focus, and the event is consumed either
			// way.
			if (event.getPointerCount() == 1) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Logger.i("AiclassCameraPreview", "test viv click....", false);
					triggerAutoFocus();
				}
				return true;
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// A second finger going down sets the baseline distance.
			case MotionEvent.ACTION_POINTER_DOWN:
				zoomDistance = getFingerDistance(event);
				break;
			case MotionEvent.ACTION_MOVE:
				float newDistance = getFingerDistance(event);
				// Makes one zoom step per move event whatever the size of the change, then moves
				// the baseline to the new distance; an equal distance does nothing.
				if (newDistance > zoomDistance) {
					adjustZoom(true, camera);
				} else if (newDistance < zoomDistance) {
					adjustZoom(false, camera);
				}
				zoomDistance = newDistance;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Releases and reopens the same index, which reapplies all parameters.
	 */
	public void reopenCamera() {
		startCamera(camIdx);
	}

	/**
	 * Restarts the preview after takePicture has stopped it or after an orientation change; a null
	 * camera is caught.
	 */
	public void restartPreview() {
		try {
			camera.setDisplayOrientation(RotationUtil.getDisplayOrientation(getContext(), this.camIdx));
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the recorder first, because releaseMediaRecorder relocks the camera, which must
	 * still exist at that point.
	 */
	public void releaseResources() {
		releaseMediaRecorder();
		releaseCamera();
	}

	public void setHDMode(boolean isHdMode) {
		this.hdMode = isHdMode;
	}

	public void setIsCameraProject(boolean isCameraProject) {
		this.isCameraProject = isCameraProject;
	}

	public void setOnCameraStatusListener(CameraStatusListener l) {
		this.statusListener = l;
	}

	public void setRecordTime(int seconds) {
		recordTime = seconds;
	}

	public void setScreenOrientation(int paramInt) {
		this.screenOrientation = paramInt;
	}

	public void setVideoMode(boolean isVideoMode) {
		this.videoMode = isVideoMode;
	}

	@Override
	public void surfaceChanged(SurfaceHolder pHolder, int format, int w, int h) {
		Logger.i("AiclassCameraPreview", "surfaceChanged--->w:" + w + " ,h:" + h, false);
		// Change video size when surface size changed
		if (pHolder.getSurface() == null) {
			// Surface preview is unavailable
			return;
		}
		// A null camera throws here and the error is only logged. In non-video mode the parameters
		// are applied without stopping the preview.
		try {
			// Stop preview before making changes
			if (this.videoMode) {
				camera.stopPreview();
			}
			// Set preview size and make any resize, rotate or reformatting
			// changes here
			this.setCameraParameters();
			if (this.videoMode) {
				camera.setPreviewDisplay(pHolder);
			}
			camera.setDisplayOrientation(RotationUtil.getDisplayOrientation(this.getContext(), this.camIdx));
			camera.startPreview();
			this.cameraOpened = true;
		} catch (Exception e) {
			Logger.i("AiclassCameraPreview", "surfaceChanged-->exception...." + e.getMessage(), false);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder pHolder) {
		// Opens the camera at camIdx on this surface; camIdx keeps whatever switchCamera last set.
		openCamera(pHolder);
	}

	/**
	 * Surface销毁时释放录像和相机资源
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder pHolder) {
		releaseResources();
	}

	public void releaseMediaRecorder() {
		// The recorder is nulled before the lock, so a failing lock, for instance with no camera,
		// is only logged and the recorder stays released.
		try {
			if (this.mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				// Lock camera for later use i.e taking it back from
				// MediaRecorder
				camera.lock();
			}
		} catch (Exception e) {
			Logger.i("AiclassCameraPreview", "releaseMediaRecorder--->exception...." + e.getMessage(), false);
		}
	}

	public void startStreaming(final String ip, final int port, final SwitchCallback callback) {
		// Each failed precondition reports false to the callback on the calling thread and starts
		// no task.
		if (StringUtils.isBlank(ip) || port <= 0) {
			if (callback != null) {
				callback.onBackChanged(false);
			}
			return;
		}
		if (!supportsAvcEncoder()) {
			if (callback != null) {
				callback.onBackChanged(false);
			}
			return;
		}
		if (previewSize == null) {
			if (callback != null) {
				callback.onBackChanged(false);
			}
			return;
		}
		int w = previewSize.width;
		int h = previewSize.height;
		// Halves both sides once when either exceeds 1920; e.g. 2560x1440 becomes 1280x720, while
		// 4096x2160 becomes 2048x1080, still above 1920.
		if (w > 1920 || h > 1920) {
			w = w >> 1;
			h = h >> 1;
		}
		final int w1 = w;
		final int h1 = h;
		// Marks streaming as wanted before the task runs, so a stopStreaming call in between can
		// be detected.
		recordPath = ip;
		recordId = port;
		ThreadUtil.execute(new RunnableTask() {

			@Override
			public void run() {
				// Cancels any earlier projection first. If stopStreaming cleared recordPath while
				// startProjection ran, the new projection is cancelled and the callback is not
				// called.
				ProjectManager.getInstance().cancelProjection();
				boolean openStreaming = ProjectManager.getInstance().startProjection(ip, port, "1", 0, w1, h1, callback);
				if (StringUtils.isBlank(recordPath)) {
					ProjectManager.getInstance().cancelProjection();
					return;
				}
				if (callback != null) {
					callback.onBackChanged(openStreaming);
				}
			}

		});
	}

	public void stopStreaming() {
		// Clears recordPath first so a pending start task sees the stop; does nothing when no
		// stream was started.
		if (!StringUtils.isBlank(recordPath)) {
			recordPath = null;
			ThreadUtil.execute(new RunnableTask() {
				@Override
				public void run() {
					ProjectManager.getInstance().cancelProjection();
				}

			});
		}
	}

	public void stopRecording() {
		// stop can throw, for instance when nothing was captured or mediaRecorder is null;
		// releaseMediaRecorder still runs afterwards.
		try {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);
			mediaRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseMediaRecorder();
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// Passes only the JPEG callback. The preview stops after the picture, and restartPreview
		// starts it again.
		try {
			camera.takePicture(null, null, this.pictureCallback);
		} catch (Exception e) {
			Logger.i("AiclassCameraPreview", "takePicture--->exception....", false);
		}
	}

	/**
	 * Forwards the JPEG bytes with camIdx as it stands when the callback fires.
	 */
	private final PictureCallback pictureCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera mCameraInUse) {
			if (statusListener != null) {
				statusListener.onPictureTaken2(data, camIdx);
			}
		}
	};

	/**
	 * Assigned in the constructor. startCamera and startRecording reuse it, while the surface
	 * callbacks receive their own holder argument.
	 */
	private final SurfaceHolder holder;
	
}
