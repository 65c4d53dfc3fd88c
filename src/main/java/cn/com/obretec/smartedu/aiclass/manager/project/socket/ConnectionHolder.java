/*
 * Each subclass instance creates one AsyncSocketConnection when constructed, and getConnection
 * returns that same instance on every call.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.client.AsyncSocketConnection;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.client.SocketConnection;

/**
 *
 *  socket 管理器
 */
public abstract class ConnectionHolder<T> {

	private SocketConnection connection = new AsyncSocketConnection();
	
	public SocketConnection getConnection(){
		return connection;
	}

}
