/*
 * Contract for a remote desktop viewer: connect with a name and role, read the screen size,
 * consume socket messages into a bitmap, then disconnect.
 */
package cn.com.obretec.smartedu.aiclass.remotedesk.client;

import android.graphics.Bitmap;

import java.io.IOException;

public interface RemoteDeskClient {

  boolean isConnected();

  /**
   * 消费socket数据
   */
  long consumeMessage() throws IOException;

  void disconnect();

  void releaseBitmap();

  boolean connectAs(String socketHost, int socketPort, String name, String type);

  int[] getScreenResolution();

  Bitmap getFrame();
}
