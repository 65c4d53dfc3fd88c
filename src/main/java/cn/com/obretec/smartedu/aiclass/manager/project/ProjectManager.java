/*
 * Runs a single projection session that streams encoded H.264 frames to a remote host.
 * startProjection stores the session parameters and builds a list of header commands. It then
 * creates an AvcEncoder and a ProjectSocketService thread and begins the non-blocking connect. The
 * socket thread sends the header list and reports through onStatus, which on success starts the
 * encoder and marks the session projecting. From then on, raw frames go in through enqueueFrame,
 * and encoded frames come back through sendH264Frame, which puts a length header and then the
 * frame into the socket's send queue. The status field is read and written by caller threads and
 * by the socket thread, and cancelProjection stops the encoder before the socket.
 */
package cn.com.obretec.smartedu.aiclass.manager.project;

import cn.com.obretec.smartedu.aiclass.callback.SwitchCallback;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.pool.ThreadUtil;

import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectCommand;
import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectionState;
import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectionState2;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class ProjectManager implements ProjectSocketService.SendStatusListener, AvcEncoder.EncoderCallback {
    private static String TAG = "b";
    private static ProjectManager instance = null;
    private FallbackListener fallbackListener = null;
    private AvcEncoder encoder = null;
    private ProjectSocketService socketService = null;
    /**
     * Starts as canceled because startProjection only accepts a session from the canceled state.
     */
    private ProjectionState2 status = ProjectionState2.canceled;
    private SwitchCallback projectCallback;
    private String userInfo = null;
    private int width;
    private int height;
    private int frameRate;

    /**
     * Builds the header list in a fixed order: userinfo command, device width, device height,
     * image width, image height, then bytes per pixel. The stored width and height are used for
     * both the device and the image entries.
     */
    private List<byte[]> buildCommands() {
        List<byte[]> result = new ArrayList<>();
        // Only this first entry is serialized by ProjectCommand itself, with frameRate as text;
        // every later entry goes through packCommand.
        ProjectCommand projectCommand = new ProjectCommand(ProjectCommand.TYPE_PROJECTION_USERINFO_COMMAND, userInfo,String.valueOf(frameRate));
        result.add(projectCommand.getBytes());

        byte[] deviceWidthBytes = ByteUtil.toBytes(width);
        Logger.i(TAG, "project-->begin send deviceWidht value=" + width + ";deviceWidthBytes len=" + deviceWidthBytes.length, true);
        result.add(packCommand(ProjectCommand.TYPE_DEVICE_WIDTH_COMMAND, deviceWidthBytes));

        byte[] deviceHeightBytes = ByteUtil.toBytes(height);
        Logger.i(TAG, "project-->begin send deviceHeight value=" + height + ";deviceHeightBytes len=" + deviceHeightBytes.length, true);
        result.add(packCommand(ProjectCommand.TYPE_DEVICE_HEIGHT_COMMAND, deviceHeightBytes));

        byte[] imageWidthBytes = ByteUtil.toBytes(width);
        Logger.i(TAG, "project-->begin send imageWidth value=" + width + ";imageWidthBytes len=" + imageWidthBytes.length, true);
        result.add(packCommand(ProjectCommand.TYPE_IMAGE_WIDTH_COMMAND, imageWidthBytes));

        byte[] imageHeightBytes = ByteUtil.toBytes(height);
        Logger.i(TAG, "project-->begin send imagHeight value=" + height + ";imageHeightBytes len=" + imageHeightBytes.length, true);
        result.add(packCommand(ProjectCommand.TYPE_IMAGE_HEIGHT_COMMAND, imageHeightBytes));

        byte[] imageDepthBytes = ByteUtil.toBytes(ProjectionState.bytesPerPixel);
        Logger.i(TAG, "project-->begin send imagDeep value=" + ProjectionState.bytesPerPixel + ";imageDeepthBytes len=" + imageDepthBytes.length, true);
        result.add(packCommand(ProjectCommand.TYPE_IMAGE_BITDEEP_COMMAND, imageDepthBytes));

        return result;
    }

    /**
     * Lays out type bytes, then a length field, then the data. The length field encodes
     * data.length only, not the type or itself, so with a 2-byte type and 4 data bytes the result
     * is 2 + length-field size + 4 bytes.
     */
    private byte[] packCommand(byte[] type, byte[] data) {
        byte[] fullLengthBytes = ByteUtil.toBytes(data.length);
        byte[] result = new byte[type.length + fullLengthBytes.length + data.length];
        System.arraycopy(type, 0, result, 0, type.length);
        System.arraycopy(fullLengthBytes, 0, result, type.length, fullLengthBytes.length);
        System.arraycopy(data, 0, result, type.length + fullLengthBytes.length, data.length);
        return result;
    }

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls.
     */
    public static ProjectManager getInstance() {
        if (instance == null)
            instance = new ProjectManager();
        return instance;
    }

    // AvcEncoder callback
    @Override
    public void onEncoderError(int errorLevel) {
        // Only error level -1 while projecting triggers the fallback. Other levels, or -1 in any
        // other state, are only ignored, and nothing happens unless a listener has been assigned.
        if (errorLevel == -1) {
            if (status == ProjectionState2.projecting) {
                Logger.i(TAG, "project-->cameraProject failed begin common project", false);
                if (fallbackListener != null) {
                    fallbackListener.onFallback();
                }
            }
        }
    }

    // when sends all commands complete， if true then start h264 encoder
    @Override
    public void onStatus(boolean status) {
        // Called from the socket thread after it has tried to send the whole header list.
        Logger.i(TAG, "project-->onImageHeaderSendStatus isFinished=" + status, false);
        if (status) {
            // The callback is set before startEncoder so that the first encoded frames already
            // reach sendH264Frame. On false the encoder is not started and status stays starting.
            this.encoder.setCallback(this);
            this.encoder.startEncoder();
            this.status = ProjectionState2.projecting;
        }

        if(projectCallback!=null){
            projectCallback.onRecentChanged(status);
        }
    }

    // encoder callback，h264 frame output
    @Override
    public void sendH264Frame(final byte[] h264Frame, final int length) {

        // The frame header is the H.264 type bytes followed by a 4-byte big-endian length from
        // intToBytes. For example, length 1000 becomes 00 00 03 E8.
        byte[] frameLengthBytes = intToBytes(length);
        byte[] sourceCommand = ProjectCommand.TYPE_IMAGE_H264DATA_COMMAND;
        byte[] newCommand = new byte[sourceCommand.length + frameLengthBytes.length];
        System.arraycopy(sourceCommand, 0, newCommand, 0, sourceCommand.length);
        System.arraycopy(frameLengthBytes, 0, newCommand, ProjectCommand.TYPE_IMAGE_H264DATA_COMMAND.length, frameLengthBytes.length);

        // Header and frame are queued as two elements in this order. The socket writes one element
        // per writable event, so the header always goes out just before its frame.
        socketService.sendQueue.offer(newCommand);
        socketService.sendQueue.offer(h264Frame);
    }


    public void enqueueFrame(byte[] rawFrame) {
        // Locks the static AvcEncoder.queueLock around the whole check-and-add. Frames are dropped
        // silently when there is no encoder or no frame queue yet.
        synchronized (AvcEncoder.queueLock) {
            if (this.encoder == null) {
                return;
            }
            if (this.encoder.frameQueue == null) {
                return;
            } else {
                // With 10 frames queued, the oldest is removed before the new one is added, so
                // this method never leaves more than 10 in the queue.
                if (this.encoder.frameQueue.size() >= 10) {
                    // if size exceeds, drop the oldest frame data
                    this.encoder.frameQueue.poll();
                }
                this.encoder.frameQueue.add(rawFrame);
            }
        }
    }

    /**
     * Returns false when a session is already starting or projecting, when the state check fails,
     * when connect fails, or on an exception. The parameters are stored before these checks, so a
     * rejected call still replaces them.
     */
    public boolean startProjection(String host, int callbackPort, String userInfo,int frameRate,int width, int height, SwitchCallback svCallback) {

        boolean result = true;
        this.userInfo =userInfo;
        this.width = width;
        this.height = height;
        this.frameRate=frameRate;
        this.projectCallback = svCallback;
        try {
            if (this.status == ProjectionState2.projecting || this.status == ProjectionState2.starting) {
                // プロジェクト中
                return false;
            }

            // A cancel still in progress is forced to canceled, followed by a 200 ms pause before
            // the state check below.
            if (this.status == ProjectionState2.canceling) {
                // プロジェクト終了中
                this.status = ProjectionState2.canceled;
                ThreadUtil.sleepCurrentThread(200);
                Logger.i(TAG, "startProjection-->projectServiceStatus = " + status, false);
            }

            // Check-and-set on this, the same monitor cancelProjection uses, so only one caller
            // can move canceled to starting.
            synchronized (this) {

                if (this.status != ProjectionState2.canceled) {
                    Logger.i(TAG, "startProjection projectServiceStatus = " + status, false);
                    return false;
                }

                this.status = ProjectionState2.starting;

            }

            Logger.i(TAG, "startProjection projectServiceStatus = " + status, false);

            // Waits for a previous socket thread to finish before replacing it, so two loops never
            // share this manager.
            if (this.socketService != null) {
                while (this.socketService.isAlive()) {
                    this.socketService.join();
                }
                this.socketService = null;
            }

            // The encoder is built with fixed constants rather than the frameRate argument;
            // frameRate only travels in the userinfo command.
            this.encoder = new AvcEncoder(this.width, this.height, 15, 0);
            this.socketService = new ProjectSocketService(host, callbackPort);
            // Daemon, so this thread does not keep the process alive.
            this.socketService.setDaemon(true);
            this.socketService.setStatusListener(this);

            // ([TYPE_1][LENGTH_1][DATA_1][TYPE_2][LENGTH_2][DATA_2][TYPE_N][LENGTH_N][DATA_N])
            List<byte[]> commands = this.buildCommands();
            // The commands must be set before start, because the thread sends them on its first
            // writable event after connecting.
            this.socketService.setCommands(commands);

            // Reports onHomeChanged(false) whenever the socket loop ends, whether through a stop
            // request, a write failure or an exception.
            this.socketService.setCloseListener(new ProjectSocketService.CloseListener() {
                // called when the socket work loop ends
                @Override
                public void onClose() {
                    if (svCallback!=null) {
                        svCallback.onHomeChanged(false);
                    }
                }
            });

            // connect only opens the non-blocking channel and registers for OP_CONNECT; the
            // connection is completed on the started thread.
            if (this.socketService.connect()) {
                this.status = ProjectionState2.starting;
                this.socketService.start();
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(TAG, "startProjection-->exception=" + e.getMessage(), false);
            result = false;
        }

        Logger.i(TAG, "startProjection projectServiceStatus = " + status, false);

        return result;
    }

    // stop projection
    public void cancelProjection() {
        // Returns at once if already canceling or canceled. Otherwise status ends as canceled
        // through the finally block, even after an exception or when the state was unexpected.
        Logger.i(TAG, "begin cancel() projectServiceStatus=" + status, false);
        try {
            Logger.i(TAG, "current projectServiceStatus=" + status, false);
            if (this.status == ProjectionState2.canceling || this.status == ProjectionState2.canceled) {
                return;
            }

            synchronized (this) {
                if (this.status == ProjectionState2.projecting || this.status == ProjectionState2.starting) {
                    // プロジェクト中
                    this.status = ProjectionState2.canceling;
                    Logger.i(TAG, "cancel() projectServiceStatus = " + status, true);

                    // close h264 encoder
                    if (this.encoder != null) {
                        Logger.i(TAG, "cancel() projectServiceStatus = " + status + ";close mediacodec...", true);
                        // The encoder is stopped first so it stops producing frames for a socket
                        // that is about to close.
                        this.encoder.stopEncoder();
                    }

                    // close socket
                    if (this.socketService != null) {
                        this.socketService.requestStop();
                        // requestStop only sets a flag, so join waits until the loop notices it,
                        // which can take until the current 20-second select returns.
                        this.socketService.join();
                        this.socketService.close();
                    }
                } else {
                    Logger.w(TAG, "cancel() projectServiceStatus = " + status);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "cancel() projection exception= " + e.getMessage());
        } finally {
            this.status = ProjectionState2.canceled;
        }
        Logger.i(TAG, "end cancel() projectServiceStatus=" + status, true);
    }

    /**
     * Big-endian: 258 gives 00 00 01 02.
     */
    private byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value >>> 24);
        src[1] = (byte) (value >>> 16);
        src[2] = (byte) (value >>> 8);
        src[3] = (byte) value;
        return src;
    }

    /**
     * Implemented by callers that want to know when the encoder reports error level -1 while
     * projecting.
     */
    public interface FallbackListener {
        void onFallback();
    }
}
