package cn.com.obretec.smartedu.aiclass.manager.project;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.v.service.lib.base.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H264的硬编码类
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ProjectionEncoder {
	private static final String TAG = "f";

	public interface EncoderCallback {
		// 错误回调
		void onError(int reset);

		// 数据回调
		void onData(byte[] recvData, int len);
	}

	/**
	 * Built in the constructor and started by ScreenProjector after startEncoding. A Thread starts
	 * only once, so each session needs a new encoder.
	 */
	public Thread outputThread;
	private EncoderCallback callback;
	private MediaCodec codec;
	private Surface inputSurface;
	private volatile boolean stopped;
	private int bitrate = 2000000;

	public ProjectionEncoder() {
		this.outputThread = new Thread() {
			@Override
			public void run() {
				try {
					ByteBuffer[] byteBuffers = codec.getOutputBuffers();
					while (!stopped) {
						MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
						// The timeout is in microseconds: 2,500,000,000 us is about 41.7 minutes.
						// stopped is checked again only after dequeue returns or throws.
						int index = codec.dequeueOutputBuffer(bufferInfo, 2500000000L);
						if (index >= 0) {
							ByteBuffer buffer = byteBuffers[index];
							final byte[] temp = new byte[bufferInfo.size];
							buffer.get(temp);
							// onData runs on this thread, so slow network sends hold back the
							// dequeueing.
							callback.onData(temp, bufferInfo.size);
							buffer.limit(bufferInfo.offset + bufferInfo.size);
							buffer.position(bufferInfo.offset);
							codec.releaseOutputBuffer(index, false);
						} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							Log.d(TAG, "" + codec.getOutputFormat().toString());
							byteBuffers = codec.getOutputBuffers();
						} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
							Log.d(TAG, "Codec dequeue buffer timed out");
						} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							MediaFormat mediaFormat = codec.getOutputFormat();
							Log.d(TAG, "output format changed ;format=" + mediaFormat.toString());
						}
					}
				} catch (Exception e) {
					// Any exception, including the codec being stopped by close() during dequeue,
					// ends the loop and reports -1.
					Log.d(TAG, "Codec dequeue buffer exception=" + e.getMessage());
					stopped = true;
					callback.onError(-1);
				}
			}
		};
	}

	/**
	 * 停止输出线程并释放编码器
	 */
	public void close() throws InterruptedException {
		Logger.d(TAG, "mediacodec begin close...", false);
		stopped = true;
		if (outputThread != null) {
			// Waits at most 2 s for the output thread, then stops and releases the codec anyway.
			outputThread.join(2000);
		}
		outputThread = null;
		if (codec != null) {
			codec.stop();
			codec.release();
		}
		Log.d(TAG, "mediacodec end close...");
	}

	public Surface getSurface() {
		return inputSurface;
	}

	public boolean configure(final int width, final int height) {
		// 设置码率
		if (width * height <= 640 * 480) {
			bitrate = 1000000;
		} else if (width * height > 640 * 480 && width * height <= 1024 * 768) {
			bitrate = 1500000;
		} else {
			bitrate = 2000000;
		}
		try {
			this.codec = MediaCodec.createEncoderByType("video/avc");
			MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			// 7 fps with a key frame every 5 s.
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 7);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
			// 1 is the VBR bitrate mode.
			format.setInteger("bitrate-mode", 1);
			// In microseconds: the last frame is encoded again after 30 ms without a new frame, so
			// a still screen keeps producing output.
			format.setInteger("repeat-previous-frame-after", 30000);
			this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// The input surface must be created after configure and before start.
			this.inputSurface = codec.createInputSurface();
			return true;
		} catch (IOException e) {
			Logger.d(TAG, "ProjectionMediaEncoder()-->create mediaCoder error,err msg=" + e.getMessage(),false);
			e.printStackTrace();
		}
		return false;
	}

	public void setCallback(EncoderCallback callback) {
		this.callback = callback;
	}

	public void startEncoding() {
		codec.start();
	}

}
