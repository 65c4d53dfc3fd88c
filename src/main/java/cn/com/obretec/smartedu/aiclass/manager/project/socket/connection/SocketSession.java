/*
 * Contract for one socket session: connect to an ip and port with the timeouts in a
 * SocketParameterHolder, expose data streams, report connected state and close.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.info.SocketParameterHolder;

public interface SocketSession {

    public boolean isConnected();

    public void connect(String ip, int port, SocketParameterHolder parameterHolder);

    public DataOutputStream getOutputStream();

    public boolean close();

    public DataInputStream getInputStream();

}
