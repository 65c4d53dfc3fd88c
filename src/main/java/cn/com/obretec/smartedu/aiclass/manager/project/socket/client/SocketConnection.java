/*
 * Contract for one client socket: connect opens it, send writes raw bytes and reports success,
 * cancel closes it, and getReader exposes the session wrapper.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.client;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketConnectionProvider;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketReceiveListener;

/**
 *  连接服务接口
 *
 */
public interface SocketConnection {
	
	public void connect(String ip, int port, SocketReceiveListener dataListener);
	
	public boolean cancel();
	
	public boolean send(byte[] content);
	
	public SocketConnectionProvider getReader();
	
	public boolean isConnected();

	/**
	 * True while idle: no connection open or in progress.
	 */
	public boolean getConnection();
	

}
