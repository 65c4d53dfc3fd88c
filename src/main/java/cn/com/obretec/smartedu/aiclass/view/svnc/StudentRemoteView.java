/*
 * Shows a remote desktop stream and keeps its connection alive on a background thread. connect
 * stores host, port and token, takes the client from RemoteDeskProvider, stops any earlier
 * ConnectionThread and starts a new one. That thread loops: it connects, reads the remote screen
 * size and consumes messages, and each decoded frame triggers a redraw in which onDraw copies the
 * client's bitmap to the canvas. The client, the running thread and the connecting flag are
 * static, so all instances share one connection. Progress goes out through RemoteDeskListener's
 * setEnabled, reset and setMuted.
 */
package cn.com.obretec.smartedu.aiclass.view.svnc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.v.service.lib.base.log.Logger;

import cn.com.obretec.smartedu.aiclass.remotedesk.RemoteDeskProvider;
import cn.com.obretec.smartedu.aiclass.remotedesk.client.RemoteDeskClient;
import cn.com.obretec.smartedu.aiclass.remotedesk.listener.RemoteDeskListener;

/**
 * 远控画面显示View。
 */
public class StudentRemoteView extends StudentRemoteBaseView {

    /**
     * Shared decoding client. It is set by connect before any thread starts, and drawFrame reaches
     * it only after that instance's thread has set hasDecodedFrame.
     */
    private static RemoteDeskClient decoder;

    /**
     * True from the moment connect starts a thread until a disconnect or a later connect stops it;
     * disconnect checks it to decide whether a background stop is needed.
     */
    private static Boolean connecting = false;

    private static ConnectionThread connectionThread = null;

    /**
     * Monitor that keeps connect's stop of an old thread and the background stop started by
     * disconnect from interleaving.
     */
    private static final byte[] decoderLock = new byte[0];

    /**
     * Uniform scale used in fitXY when the view is larger than the remote screen in both
     * directions. It is built on the first such draw and reused afterwards.
     */
    private Matrix scaleMatrix;

    private static class TouchPoint {
        public float x;
        public float y;
    }

    /**
     * Position of the previous touch event, used to turn each MOVE into a pan delta; it is null
     * between gestures.
     */
    private TouchPoint lastTouch;

    private RemoteDeskListener listener;

    /**
     * Start of the current idle period for the 10 s reconnect prompt. It is set at thread start,
     * on a change from connected to disconnected, after each prompt and by resetIdleTimer.
     */
    private long lastActiveTime = 0;

    private boolean wasConnected = false; // 如果有过数据包过来，那么就说明连接过

    /**
     * Makes setMuted(true) fire once per connection; it is cleared at thread start and before
     * every connection attempt.
     */
    private boolean firstFrameReported;

    private long drawCount = 0;

    /**
     * Pan offsets used when drawing at native size. Touch clamping keeps each one between (view
     * size minus remote size) and 0, e.g. -480 to 0 for a 1280-wide remote in an 800-wide view.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Set by the connection thread when a frame has decoded, and cleared when the thread stops or
     * on -10000. While it is false, onDraw draws nothing.
     */
    private boolean hasDecodedFrame = false;
    /**
     * Longest wait in ms for an old connection thread to end, in both connect and disconnect.
     */
    private long timeoutMillis = 5000;

    private Rect drawRect = new Rect(0, 0, 0, 0);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            Logger.i("RemoteView", "remoteDesk H264JNI onDraw() width=" + width + ";height=" + height + " ;isGetDecodePicture=" + hasDecodedFrame);
            // Width and height come from the remote screen resolution, so nothing is drawn until a
            // connection has reported a size and produced a frame.
            if ((canvas != null) && (width > 0) && (height > 0) && hasDecodedFrame) {
                drawFrame(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches pan the picture only when the remote screen exceeds the view in at least one
        // direction; otherwise the event goes to the default View handling.
        if ((width > getWidth()) || (height > getHeight())) {// 图片尺寸大于屏幕
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch = new TouchPoint();
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastTouch != null) {
                        if (width > getWidth()) { // 如果屏幕宽度小于图片宽度，就可以横向滑动
                            // A finger moving left makes offsetDx positive and shifts the picture
                            // left: going from x=500 to x=470 gives offsetDx 30, so offsetX drops
                            // by 30, with the float result truncated to int. For an 800-wide view
                            // and a 1280-wide remote, an offsetX of -500 fails 800+500>1280 and is
                            // clamped to -480; positive values are clamped to 0.
                            float offsetDx = lastTouch.x - event.getX();
                            offsetX -= offsetDx;
                            if (getWidth() - offsetX > width) { // 左移位置不能使图片左空白超过屏幕尺寸
                                offsetX = getWidth() - width;
                            }
                            offsetX = offsetX > 0 ? 0 : offsetX;
                        }
                        if (height > getHeight()) { // 如果屏幕高度小于图片高度，就可以纵向滑动
                            float offsetDy = lastTouch.y - event.getY();
                            offsetY -= offsetDy;
                            if (getHeight() - offsetY > height) { // 上移位置不能使图片底空白超过屏幕尺寸
                                offsetY = getHeight() - height;
                            }
                            offsetY = offsetY > 0 ? 0 : offsetY;
                        }
                    } else {
                        // A MOVE with no recorded DOWN only records its position, so the picture
                        // starts moving on the next MOVE.
                        lastTouch = new TouchPoint();
                    }

                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    lastTouch = null;
                    break;
            }
            // Returning true claims the gesture, which keeps the later MOVE and UP events coming
            // to this view.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public StudentRemoteView(Context context) {
        super(context);
    }

    public StudentRemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 断开连接
    public void disconnect() {
        // The join runs on a daemon thread, so the caller never waits up to timeoutMillis.
        // listener.setEnabled(true) is reported whether or not a connection was running, unless a
        // connect has replaced the thread in the meantime.
        if (connecting) {
            // Captured now so the background stop can tell whether a connect has since replaced
            // the thread.
            final ConnectionThread stoppingThread = connectionThread;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // 只有连接在进行中才需要断开，连接已结束就忽略
                    synchronized (decoderLock) {
                        // A connect that got the lock first has already stopped this thread and
                        // started its own, which stays.
                        if (connectionThread != stoppingThread) {
                            return;
                        }
                        try {
                            if (connecting) {
                                connectionThread.running = false;
                                // Clearing running lets the loop end at its next check. This path
                                // does not interrupt the thread, so a thread in its 1 s sleep
                                // finishes that sleep before the join can return.
                                connectionThread.join(timeoutMillis);
                                connectionThread = null;
                            }
                        } catch (Exception e) {
                            Logger.w("RemoteView", "disConnetRemoteDesk + " + e.getLocalizedMessage());
                        } finally {
                            // Runs even if the join throws, so the listener still learns that the
                            // connection ended and connecting is cleared.
                            if (null != listener) {
                                listener.setEnabled(true);
                            }
                            connecting = false;
                        }
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        } else {
            if (null != listener) {
                listener.setEnabled(true);
            }
        }
    }

    /**
     * Draws the client's latest bitmap in the current scale mode. Once more than five frames have
     * been drawn while connected, it reports the first successful display once.
     */
    protected void drawFrame(Canvas canvas) {
        Rect src = null;
        if (scaleType == ScaleType.fullScreen) {
            // With a null source rectangle the whole bitmap is stretched to the view's bounds,
            // without keeping the aspect ratio.
            drawRect.set(0, 0, this.getWidth(), this.getHeight()); // 远程桌面全屏显示
        }
        Logger.i("RemoteView", "remoteDesk drawIt", false);
        // Holds the client's monitor while fetching and drawing its bitmap; a null or recycled
        // bitmap is skipped and only logged.
        synchronized (decoder) {
            Bitmap bitmap = decoder.getFrame();
            if (bitmap != null && !bitmap.isRecycled()) {
                Logger.i("RemoteView", "remoteDesk drawIt c.drawBitmap", false);
                if (scaleType == ScaleType.fullScreen) {
                    canvas.drawBitmap(bitmap, src, drawRect, null);
                } else {
                    // When the view is bigger in both directions, the picture is scaled up by the
                    // smaller ratio to keep its aspect. For example, a 1920x1200 view and a
                    // 1280x720 remote give min(1.67, 1.5) = 1.5. Otherwise the picture is drawn at
                    // native size, shifted by the pan offsets.
                    if ((getHeight() > height) && (getWidth() > width)) {
                        if (scaleMatrix == null) {
                            float scale = Math.min(1.0f * getHeight() / height, 1.0f * getWidth() / width);
                            scaleMatrix = new Matrix();
                            scaleMatrix.postScale(scale, scale);
                        }
                        canvas.drawBitmap(bitmap, scaleMatrix, null);
                    } else {
                        canvas.drawBitmap(bitmap, offsetX, offsetY, null);
                    }
                }
                if (decoder.isConnected()) { // 连接后才递增
                    drawCount++;
                }
            } else {
                Logger.i("RemoteView", "remoteDesk drawIt bitmap is null or recycled....", true);
            }
        }

        // 连接成功后第一次接收到数据处理
        if (!firstFrameReported && (drawCount > 5)) {
            Logger.i("RemoteView", "remoteDesk drawIt first connect success ,and drawCount > 5....", true);
            if (null != listener) {
                listener.setMuted(true);
            }
            firstFrameReported = true;
        }
    }

    /**
     * Restarts the idle period, so the next reconnect prompt comes at least 10 s from now.
     */
    public void resetIdleTimer() {
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Connection loop for one connect call. It writes the enclosing view's fields, uses the shared
     * client, and ends once running is false.
     */
    private class ConnectionThread extends Thread {
        /**
         * flag indicate run or stop this socket thread;<br>
         * 指示 通信线程开始或结束
         */
        public boolean running = true;

        /**
         * Skips redraw requests from a thread that is being stopped.
         */
        private void postInvalidateIfRunning() {
            if (running) {
                StudentRemoteView.this.postInvalidate();
            }
        }

        @Override
        public void run() {
            int[] resolution;

            // 创建线程时先断开解码器原有连接
            decoder.disconnect();
            long ret;
            // Clearing these hides stale frames until the new connection decodes one, and restarts
            // the first-frame report and the idle timer.
            hasDecodedFrame = false;
            firstFrameReported = false;
            lastActiveTime = System.currentTimeMillis();
            long currentTime;
            // Each pass reconnects first if the client is disconnected, then consumes one message.
            // running is checked only at the top, so a pass already in progress completes.
            while (running) {
                Logger.i("RemoteView", "gaby socket thread socketThreadAlive = true", false);
                currentTime = System.currentTimeMillis();
                try {
                    if (!decoder.isConnected()) {
                        Logger.i("RemoteView", "没有连接", false);
                        // A drop after frames had arrived restarts the idle period, so the prompt
                        // appears 10 s after the drop rather than 10 s after the last prompt.
                        if (wasConnected) { // 如果有过数据包过来，而现在没有连接，则说明，异常关闭了。
                            Logger.i("RemoteView", "从有连接 ---> 没有连接", false);
                            lastActiveTime = currentTime;
                            wasConnected = false;
                        }

                        Logger.i("RemoteView", "currentTime = " + currentTime + ", lastTime = " + lastActiveTime, false);
                        // After 10 s still disconnected, the listener is asked to prompt the user
                        // and the period restarts. The prompt therefore repeats about every 10 s
                        // while reconnects fail, and each failed attempt waits 1 s.
                        if ((currentTime - lastActiveTime) > 10 * 1000) { // 超过10秒后提示
                            Logger.i("RemoteView", "弹出退出提示框", false);
                            lastActiveTime = currentTime;
                            if (null != listener) {
                                listener.reset();
                            }
                        }
                        // Resetting these before every attempt lets the first-frame report fire
                        // again after a reconnect.
                        drawCount = 0;
                        firstFrameReported = false;
                        if (decoder.connectAs(host, port, token, "student")) {
                            Logger.i("RemoteView", "connect is success, host =" + host + "port =" + port, true);
                            // A connection without a screen size is dropped and retried after 1 s,
                            // since drawing needs width and height.
                            resolution = decoder.getScreenResolution();
                            if (resolution == null) {
                                decoder.disconnect();
                                if (running) {
                                    // The sleep is skipped once stopping, so shutdown is not
                                    // delayed; connect's interrupt also cuts a sleep short through
                                    // the catch below.
                                    Thread.sleep(1000);
                                }
                                continue;
                            }
                            width = resolution[0];
                            height = resolution[1];
                            Logger.i("RemoteView", "screen resolution is width =  " + width + "height =  " + height, true);
                        } else {
                            if (running) {
                                Logger.i("RemoteView", "screen remote 建立连接失败", true);
                                Thread.sleep(1000);
                            }
                            continue;
                        }
                    }

                    ret = decoder.consumeMessage();
                    Logger.i("RemoteView", "remoteDesk H264JNI consumeMessage return value=" + ret, false);
                    // A return value of 1 means a frame is ready: the connection is marked as
                    // having delivered data and a redraw is requested. -10000 makes the listener
                    // get setEnabled(false), which StudentSvncView turns into finish; any other
                    // value is only logged.
                    if (ret == 1L) { // 解码成功有一帧数据要处理
                        wasConnected = true; // 如果有过数据包过来，那么就说明连接过
                        hasDecodedFrame = true;
                        postInvalidateIfRunning(); // 正式提交并进行数据显示
                    } else {
                        if (ret == -10000L) {
                            if (null != listener) {
                                listener.setEnabled(false);
                            }
                            hasDecodedFrame = false;
                            // 连接中断
                        } else { // 连接异常
                            Logger.i("RemoteView", "can't refreshScreen, recv error message ", true);
                        }
                    }
                } catch (Throwable e) {
                    Logger.w("RemoteView", "CommunicationThread Throwable + " + e.getLocalizedMessage());
                    if (running) {
                        Logger.i("RemoteView", "screen remote 建立连接失败，连接异常。" + e.getLocalizedMessage(), true);
                        decoder.disconnect();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ep) {
                            Logger.w("RemoteView", "CommunicationThread Throwable 2 + " + e.getLocalizedMessage());
                        }
                    }
                }
            }
            // After the loop ends, frames are hidden, and the client is disconnected and its
            // bitmap released.
            hasDecodedFrame = false;
            decoder.disconnect();
            decoder.releaseBitmap();
            Logger.i("RemoteView", "screen frame draw completed,disConnectOK", true);
        }
    }

    public void setRemoteListener(RemoteDeskListener pListener) {
        listener = pListener;
    }

    /**
     * Starts or restarts the connection. When a thread is already running, it is stopped under
     * decoderLock: running is cleared, interrupt ends any sleep, and the caller blocks for up to
     * timeoutMillis while waiting for it.
     */
    public void connect(String host, int port, String token) {
        this.host = host;
        this.port = port;
        this.token = token;
        decoder = RemoteDeskProvider.getRemoteDesk();
        if (connecting) {
            synchronized (decoderLock) {
                try {
                    if (connectionThread != null) {
                        connectionThread.running = false;
                        connectionThread.interrupt();
                        connectionThread.join(timeoutMillis);
                    }
                    connectionThread = null;
                } catch (Exception e) {
                    Logger.w("RemoteView", "startConnetRemoteDest + " + e.getLocalizedMessage());
                }
                connecting = false;
            }
        }

        // connecting is set only after the new thread has started. The thread is a daemon, so it
        // does not keep the process alive.
        connectionThread = new ConnectionThread();
        connectionThread.setDaemon(true);
        connectionThread.setName("Remote dest thread " + host);
        connectionThread.start();
        connecting = true;
    }
}
