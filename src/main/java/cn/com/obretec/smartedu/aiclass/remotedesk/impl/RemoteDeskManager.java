/*
 * Receives a remote screen over a TCP socket and decodes its frames into an RGB_565 bitmap through
 * the native RemoteNative decoder. The calls must come in order: connectAs opens the socket and
 * sends an identity message, getScreenResolution reads the size and creates the decoder, then
 * consumeMessage is called repeatedly. Each consumeMessage call reads one little-endian
 * type/length header and its payload, then writes a reply. Socket, streams, decoder and size are
 * shared state that disconnect tears down, while the bitmap stays until releaseBitmap frees it.
 */
package cn.com.obretec.smartedu.aiclass.remotedesk.impl;

import android.graphics.Bitmap;
import android.util.Log;

import cn.com.obretec.smartedu.aiclass.remotedesk.client.RemoteDeskClient;
import cn.com.obretec.smartedu.aiclass.util.DeviceInfoUtil;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.util.ByteUtil;

import com.zalbera.aischool.logic.remote.manager.RemoteNative;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 远程模块
 */
public class RemoteDeskManager implements RemoteDeskClient {

  private static final String TAG = "RemoteDeskManager";

  /**
   * Identity prefix that opens every connect message; the two arrays below are the replies written
   * after a resolution header or a frame.
   */
  private static final byte[] HEADER_PREFIX = new byte[]{10, 0, 0};
  private static final byte[] MSG_RESOLUTION_OK = new byte[]{11, 1, 0};
  private static final byte[] MSG_RESOLUTION_FAIL = new byte[]{11, 0, 0};
  /**
   * 手机连接服务端的socket超时的时间(10s)
   */
  private static final int SOCKET_TIME_OUT = 10000;

  /**
   * Holds one encoded frame payload, so frames longer than its 512000 bytes are skipped rather
   * than read. connectHost also borrows it to build the non-teacher identity message.
   */
  private final byte[] frameBuffer = new byte[512000];

  private Bitmap frameBitmap;
  private RemoteNative nativeDecoder;
  /**
   * Remote screen size, set by getScreenResolution and zeroed by disconnect. consumeMessage sizes
   * the bitmap from these only while a decoder exists, and the decoder is created and cleared
   * together with these values.
   */
  private int width;
  private int height;

  /**
   * 连接服务器的socket
   */
  public Socket socket;
  /**
   * 读取服务器数据
   */
  private DataInputStream input;
  /**
   * 发送数据给服务器
   */
  private DataOutputStream output;
  /**
   * 连接相关锁
   */
  private final byte[] lock = new byte[]{};

  /**
   * Counts discarded messages since the last handled frame; it is reset on each frame and on
   * disconnect.
   */
  private int errorCount = 0;

  private InetSocketAddress remoteaddr = null;
  private BufferedOutputStream bufferOs = null;

  private String userName = "";
  private String type = "student";

  /**
   * Skips a payload it will not decode and still sends the same reply a decoded frame gets. It
   * closes the connection after 12 discards in a row, because any handled frame resets the count.
   */
  private void discardMessage(int length) throws IOException {
    Logger.i(TAG,
        "remoteDesk-->processErrorMessage length is " + length, false);
    input.skipBytes(length);
    output.write(MSG_RESOLUTION_OK);
    output.flush();
    errorCount++;
    Log.e(TAG, "error message count = " + errorCount);
    if (errorCount >= 12) {
      Logger.w(TAG, "remoteDesk error message count  = " + errorCount);
      disconnect();
    }
  }

  /**
   * Reads four bytes, low byte first. read() returns -1 at end of stream, and OR-ing the four
   * values is negative exactly when one of them is -1, so a closed stream becomes an IOException.
   * Example: bytes 0x10, 0x27, 0, 0 give 16 + (39 << 8) = 10000.
   */
  private int readIntLittleEndian() throws IOException {
    int ch1 = input.read();
    int ch2 = input.read();
    int ch3 = input.read();
    int ch4 = input.read();
    int value = ch1 | ch2 | ch3 | ch4;
    if (value < 0) {
      Logger.w(TAG,  "readSwapInt 接收到非法数据,数据中有负数存在. ");
      Logger.w(TAG,  "readSwapInt 接收到非法数据,数据中有负数存在. value=" + value);
      throw (new IOException(" error read info ..."));
    } else {
      return ((ch1) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
    }
  }

  @Override
  public synchronized boolean isConnected() {
    // Connected means the socket is open and both streams exist; disconnect nulls all of them, so
    // this turns false after teardown.
    return socket != null && !socket.isClosed() && input != null && output != null;
  }

  @Override
  public long consumeMessage() throws IOException {
    if (!isConnected()) {
      Logger.w(TAG,
          "consumeMessage RESULT_NO_CONNECT - 没有建立连接 ");
      return -4L;
    }
    // Each message starts with an 8-byte header: the type, then the payload length, both
    // little-endian.
    int messageType = readIntLittleEndian();
    int length = readIntLittleEndian();
    // Only types 1, 2 and 5 with a length from 1 to 5120000 are accepted; anything else throws an
    // IOException to the caller.
    if (((messageType != 1) && (messageType != 2) && (messageType != 5)) || (length <= 0)
        || (length > 5120000)) {
      Logger.w(TAG, "type=" + messageType + "  length=" + length);
      throw (new IOException("error type or length"));
    }
    // Type 5 returns -10000 without reading its payload; the log treats it as the remote side
    // closing.
    if (messageType == 5) {
      Logger.w(TAG,
          "check pc close Message ,type=" + messageType + ", length=" + length);
      return -10000L;
    } else if (length > frameBuffer.length) {
      Logger.w(TAG,
          "consumeMessage RESULT_MSG_TOO_BIG - 丢弃太大消息 ");
      discardMessage(length);
      return -3L;
    } else if (messageType == 1) {
      Logger.i(TAG, "remoteDesk parse video start.... ");
      // readFully blocks until the whole payload is read, or throws at end of stream.
      input.readFully(frameBuffer, 0, length);
      long startTime = System.currentTimeMillis();
      int ret = 0;
      //解析buffer到bitmap
      if (nativeDecoder != null) {
        // Locked on this so releaseBitmap cannot recycle the bitmap while it is being checked,
        // reallocated or decoded into.
        synchronized (this) {
          if (frameBitmap == null || frameBitmap.isRecycled()) {
            Logger.w(TAG,
                "remoteDesk consumeMessage mBitmap = null ");
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
          } else {
            // A resolution change since the last frame replaces the bitmap with one of the new
            // size before decoding.
            if (width != frameBitmap.getWidth() || height != frameBitmap.getHeight()) {
              Logger.w(TAG, "remoteDesk width != mBitmap.getWidth(),width=" + width
                  + ";mBitmap.getWidth()=" + frameBitmap.getWidth());
              frameBitmap.recycle();
              frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
          }
          ret = nativeDecoder.DecodeFrame(frameBitmap, frameBuffer, length);
        }
      }
      startTime = System.currentTimeMillis();
      // Every frame is acknowledged after decoding, whatever the decoder returned.
      output.write(MSG_RESOLUTION_OK);
      output.flush();
      Logger.i(TAG,
          "remoteDesk out.write(MSG_RESOLUTION_OK) ");
      // A handled frame resets the discard counter, so only consecutive discards lead to
      // disconnect.
      errorCount = 0;
      return ret;
    } else {
      Logger.w(TAG,
          "remoteDesk consumeMessage RESULT_UNKOWN_MSG - 丢弃未知消息 ");
      discardMessage(length);
      return -2L;
    }
  }

  @Override
  synchronized public void disconnect() {
    Logger.i(TAG, "screen start close all , disconnect..", true);
    synchronized (lock) {
      if (output != null) {
        try {
          output.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        output = null;
      }

      if (bufferOs != null) {
        try {
          bufferOs.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        bufferOs = null;
      }

      if (input != null) {
        try {
          input.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        input = null;
      }

      if (socket != null) {
        try {
          socket.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        socket = null;
      }

      if (nativeDecoder != null) {
        try {
          nativeDecoder.Deinit();
        } catch (Throwable e) {
          e.printStackTrace();
        }
        nativeDecoder = null;
      }

      // With the size zeroed, a later connection must call getScreenResolution again before any
      // frames are decoded.
      width = 0;
      height = 0;
      errorCount = 0;
    }

    Logger.i(TAG, "screen end close all , disconnect..", true);
  }

  @Override
  public void releaseBitmap() {
    synchronized (this) {
      try {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
          frameBitmap.recycle();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        frameBitmap = null;
      }
    }
  }

  @Override
  public boolean connectAs(String socketHost, int socketPort, String name, String type) {
    userName = name;
    this.type = type;
    return connectHost(socketHost, socketPort);
  }

  @Override
  public int[] getScreenResolution() {
    Logger.i(TAG, "start  getScreenResolution...", true);
    if (!isConnected()) {
      return null;
    }
    int[] result = null;
    try {
      int messageType = readIntLittleEndian();
      int length = readIntLittleEndian();
      Logger.i(TAG, "remoteDesk consumeMessage Message ,type=" + messageType + ", length="
          + length);
      // Only a type 3 message with an 8-byte payload (width, then height) is accepted; other
      // headers give null.
      if (messageType == 3 && length == 8) {
        int remoteWidth = readIntLittleEndian();
        int remoteHeight = readIntLittleEndian();
        Logger.e(TAG, "remoteDesk consumeMessage Message ,width="
            + remoteWidth + ", height=" + remoteHeight);
        // The size must be positive, and width*height*2, the bytes of an RGB_565 bitmap, must fit
        // in an int; for example 1920x1080 gives 4147200.
        if (remoteWidth <= 0 || remoteHeight <= 0
            || (long) remoteWidth * remoteHeight * 2 > Integer.MAX_VALUE) {
          Logger.w(TAG, "remoteDesk invalid resolution, width=" + remoteWidth
              + ", height=" + remoteHeight);
          return null;
        }
        width = remoteWidth;
        height = remoteHeight;
        if (frameBitmap != null) {
          Logger.i(TAG, "remoteDesk consumeMessage Message ,mBitmap.getWidth()="
              + frameBitmap.getWidth() + ", mBitmap.getHeight()=" + frameBitmap.getHeight());
        }
        int[] resolution = new int[]{width, height};
        // A bitmap of a different size is released here, and consumeMessage allocates the new one
        // on the next frame.
        if (frameBitmap == null || frameBitmap.getWidth() != width
            || frameBitmap.getHeight() != height) {
          Logger.i(TAG,  "remoteDesk releaseBitmap");
          releaseBitmap();
        }

        // Any earlier decoder is deinitialised before a new one is created, so only one native
        // instance is held.
        if (nativeDecoder != null) {
          nativeDecoder.Deinit();
        }
        nativeDecoder = new RemoteNative();
        //解码初始化，设置和远方宽和高
        nativeDecoder.Init(width, height);
        result = resolution;
      }
    } catch (Exception e) {
      Logger.w(TAG, "getScreenResolution  " + e.getLocalizedMessage());

    } finally {
      try {
        if (result != null) {
          output.write(MSG_RESOLUTION_OK);
          output.flush();
        } else {
          output.write(MSG_RESOLUTION_FAIL);
          output.flush();
        }
      } catch (Exception e) {
        Logger.w(TAG, "getScreenResolution finally " + e.getLocalizedMessage());
      }
    }
    return result;
  }

  @Override
  public Bitmap getFrame() {
    return frameBitmap;
  }

  /**
   * Validates host and port, drops any existing connection, then connects with a 10-second timeout
   * and sends the identity message. Any failure along the way disconnects and returns false.
   */
  public boolean connectHost(String host, int port) {
    Logger.i(TAG, "connect host is " + host + " ,port is " + port, true);
    if (host == null || host.length() == 0 || port <= 0 || port > 65535) {
      return false;
    }
    if (isConnected()) {
      disconnect();
    }
    try {
      socket = new Socket();
      remoteaddr = new InetSocketAddress(host, port);
      socket.connect(remoteaddr, SOCKET_TIME_OUT);
      // Requests a receive buffer with room for eight 512000-byte frames.
      socket.setReceiveBufferSize(4096000);    // 设置SOCKET接收缓存区大小
      input = new DataInputStream(socket.getInputStream());
      // With a 16-byte buffer, each write is pushed out by the flush that follows it.
      bufferOs = new BufferedOutputStream(socket.getOutputStream(), 16);
      output = new DataOutputStream(bufferOs);
      //向服务器提交身份标识（10,0,0）+（长度）+（用户名）
      if ("teacher".equals(type)) {
        // getBytes uses the platform default charset. The teacher message is the prefix, then the
        // length field from ByteUtil.intToBytes, then the name bytes.
        byte[] bytes = userName.getBytes();
        byte[] nameLenBuf = ByteUtil.intToBytes(bytes.length);
        int len = HEADER_PREFIX.length + nameLenBuf.length + bytes.length;
        byte[] destBuf = new byte[len];
        System.arraycopy(HEADER_PREFIX, 0, destBuf, 0, HEADER_PREFIX.length);
        System.arraycopy(nameLenBuf, 0, destBuf, HEADER_PREFIX.length, nameLenBuf.length);
        System.arraycopy(bytes, 0, destBuf, HEADER_PREFIX.length + nameLenBuf.length,
            bytes.length);
        output.write(destBuf, 0, len);
        output.flush();
      } else {
        //提交身份标识（10,0,0）+（设备标识_用户名）
        System.arraycopy(HEADER_PREFIX, 0, frameBuffer, 0, HEADER_PREFIX.length);
        // Other roles send the prefix and then deviceId_userName, with no length field, assembled
        // in frameBuffer. A longer text than frameBuffer can hold makes arraycopy throw, so the
        // connection fails.
        byte[] bytes = (DeviceInfoUtil.getDeviceId(VLibBaseApplication.getInstance()) + "_" + userName).getBytes();
        System.arraycopy(bytes, 0, frameBuffer, HEADER_PREFIX.length, bytes.length);
        output.write(frameBuffer, 0, bytes.length + HEADER_PREFIX.length);
        output.flush();
      }
      Logger.i(TAG, "socket connect success!", true);
      return true;
    } catch (Exception e) {
      Logger.w(TAG, "connect" + e.getLocalizedMessage());
      disconnect();
    }

    return false;
  }
}
