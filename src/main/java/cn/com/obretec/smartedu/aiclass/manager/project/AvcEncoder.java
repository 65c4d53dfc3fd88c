/*
 * Encodes NV21 frames into H.264 with an Android MediaCodec encoder and hands each encoded chunk
 * to an EncoderCallback. Frames are placed in the public frameQueue. One encoder thread, started
 * by startEncoder, polls that queue, swaps the chroma bytes into the semi-planar layout the codec
 * is configured for, feeds the codec with rising timestamps and drains every ready output buffer.
 * The constructor configures and starts the codec before the thread runs. stopEncoder clears
 * running, waits briefly for the thread, releases the codec and drops the queue under queueLock.
 */
package cn.com.obretec.smartedu.aiclass.manager.project;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.v.service.lib.base.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class AvcEncoder {
    /**
     * 12000 µs is a 12 ms wait for each input or output buffer.
     */
    private int timeoutUs = 12000;
    /**
     * Frames per second, used both in the format and as the divisor for timestamps. A value of
     * zero makes computePresentationTimeUs throw ArithmeticException, which the encoder loop turns
     * into onEncoderError(-1).
     */
    int frameRate;
    int width;
    int height;
    /**
     * Capacity of frameQueue. Once 10 frames are waiting, further puts fail or block, depending on
     * which ArrayBlockingQueue method the producer calls.
     */
    private static int MAX_QUEUE_SIZE = 10;
    private int bitRate;
    private MediaCodec codec;
    /**
     * Static, so one lock is shared by all AvcEncoder instances; stopEncoder holds it while
     * clearing and nulling frameQueue.
     */
    public static Object queueLock = new Object();
    public volatile ArrayBlockingQueue<byte[]> frameQueue = null;//使用阻塞队列实现帧缓存
    private EncoderCallback callback;
    /**
     * Set true by the encoder thread itself and false by stopEncoder or after an encoding error.
     * The loop checks it once per pass.
     */
    public volatile boolean running = false;

    public void setCallback(EncoderCallback callback) {
        this.callback = callback;
    }

    //编码并发送
    private Thread encoderThread = new Thread(new Runnable() {
        @Override
        public void run() {
            running = true;
            Logger.i("MeidaCodec", "project startEncoder->encoderThread started isRuning=" + running, false);
            long generateIndex = 0;
            byte[] i420 = null;
            while (running) {
                // The volatile field is read once into a local, so a concurrent stopEncoder that
                // nulls it cannot cause a null dereference between the check and the poll.
                ArrayBlockingQueue<byte[]> queue = frameQueue;
                if (queue != null && queue.size() > 0) {
                    byte[] input = queue.poll();
                    // Both layouts take 1.5 bytes per pixel: 640x480 gives 307,200 luma plus
                    // 153,600 chroma bytes, 460,800 in all.
                    byte[] inputPadding = new byte[width * height * 3 / 2];
                    //转码
                    convertNv21ToI420(input, inputPadding, width, height);
                    i420 = inputPadding;
                    Logger.i("MeidaCodec", "project startEncoder->input size=" + inputPadding.length, false);
                }
                // i420 keeps the last converted frame across passes, so once any frame has arrived
                // an empty queue re-submits that same frame. The 500 ms sleep happens only before
                // the first frame.
                if (i420 != null) {
                    try {
                        System.currentTimeMillis();

                        ByteBuffer[] inputBuffers = codec.getInputBuffers();
                        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                        // Waits at most timeoutUs for a free input buffer.
                        int inputBufferIndex = codec.dequeueInputBuffer(timeoutUs);
                        if (inputBufferIndex >= 0) {
                            // The timestamp and generateIndex advance only when an input buffer
                            // was actually queued, so passes without a free buffer leave no gap in
                            // timestamps.
                            long pts = computePresentationTimeUs(generateIndex);
                            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                            //清除缓存
                            inputBuffer.clear();
                            Logger.i("MeidaCodec", "project startEncoder->inputBuffer remain size=" + inputBuffer.remaining(), false);

                            // Requires the codec input buffer to hold width*height*3/2 bytes; a
                            // smaller buffer throws BufferOverflowException, which the catch below
                            // handles.
                            inputBuffer.put(i420, 0, i420.length);
                            codec.queueInputBuffer(inputBufferIndex, 0, i420.length, pts, 0);
                            generateIndex += 1;
                        }

                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);

                        // Drains every ready output buffer. Any negative index, including
                        // try-again-later and format or buffer change notices, ends the drain
                        // until the next pass.
                        while (outputBufferIndex >= 0) {
                            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                            // Copies exactly bufferInfo.size bytes into a fresh array, so the
                            // callback's data no longer depends on the codec buffer released just
                            // after.
                            byte[] outData = new byte[bufferInfo.size];
                            outputBuffer.get(outData);
                            if (null != callback) {
                                callback.sendH264Frame(outData, outData.length);
                            }
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                        }
                    } catch (Throwable t) {
                        // Errors are reported only while running is still true, so exceptions
                        // caused by stopEncoder releasing the codec mid-call stay silent. In both
                        // cases the loop ends.
                        if (running && null != callback) {
                            callback.onEncoderError(-1);
                        }
                        running = false;
                        t.printStackTrace();
                    }
                } else {
                    //没有生成帧气，也不要让线程死掉睡眠
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    });

    /**
     * 将 NV21 编码格式的数据转换成 YUV420 编码格式
     */
    private void convertNv21ToI420(byte[] nv21, byte[] i420, int width, int height) {
        // Y is copied unchanged, then each chroma byte pair is swapped, so NV21's interleaved V,U
        // order becomes U,V order. The chroma stays interleaved, which matches
        // COLOR_FormatYUV420SemiPlanar set in the constructor. Example for 4x2: chroma bytes 8..11
        // read V0 U0 V1 U1 and come out U0 V0 U1 V1.
        if (nv21 == null || i420 == null) {
            return;
        }
        int sizeUv = width * height / 2;
        int offset = width * height;
        // copy y
        System.arraycopy(nv21, 0, i420, 0, offset);
        for (int x = 0; x < offset; x++) {
            i420[x] = nv21[x];
        }
        // seperate u and v
        for (int x = 0; x < sizeUv; x += 2) {
            i420[offset + x + 1] = nv21[offset + x];
        }
        for (int x = 0; x < sizeUv; x += 2) {
            i420[offset + x] = nv21[offset + x + 1];
        }

    }

    /**
     * Generates the presentation time for frame N, in microseconds.
     */
    private long computePresentationTimeUs(long frameIndex) {
        // Example: at 25 fps, frame 50 gets 132 + 50 * 1,000,000 / 25 = 2,000,132 µs.
        return 132 + frameIndex * 1000000L / frameRate;
    }

    public AvcEncoder(int width, int height, int frameRate, int bitrate) {
        Logger.i("MeidaCodec", "project-->AvcEncoder width=" + width + ";height=" + height + ";framerate=" + frameRate, false);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        //码率的计算公式：
        if (width * height <= 640 * 480) {
            // Bands by pixel count: 640x480 is 307,200 and 1024x768 is 786,432. For example,
            // 800x600 (480,000) gets 1.5 Mbit/s, and 1280x720 (921,600) gets 2 Mbit/s.
            bitRate = 1000000;
        } else if (width * height <= 1024 * 768) {
            bitRate = 1500000;
        } else {
            bitRate = 2000000;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        frameQueue = new ArrayBlockingQueue<byte[]>(MAX_QUEUE_SIZE);
        // configure and start run here, so the codec holds its resources from construction until
        // stopEncoder releases them.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    //启动编码线程
    public void startEncoder() {
        // Waits out any live run of the thread, then starts it. A Thread object can be started
        // only once, so a second call on the same encoder throws IllegalThreadStateException.
        if (encoderThread != null) {
            try {
                while (encoderThread.isAlive()) {
                    encoderThread.join();
                }
            } catch (Exception e) {
                Logger.i("MeidaCodec", "startEncoder->end encoderThread exception=" + e.getMessage(), true);
                e.printStackTrace();
            }
            encoderThread.start();
        }
    }

    //停止编码，关闭编码器
    public void stopEncoder() {
        try {
            // Clearing running first lets the loop end at its next check. join waits at most 500
            // ms, after which the codec is stopped even if the thread is still inside a codec
            // call; its catch then stays silent because running is false.
            running = false;
            if (encoderThread != null) {
                encoderThread.join(500);
            }
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            synchronized (queueLock) {
                if (frameQueue != null) {
                    frameQueue.clear();
                    frameQueue = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface EncoderCallback {
        void onEncoderError(int code);

        void sendH264Frame(byte[] h264Data, int length);
    }
}
