/*
 * Wraps a SocketSession for listeners. AsyncSocketConnection creates a new one on each connect
 * around its single session object, so every instance returns that same session.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.client;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketConnectionProvider;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketSession;

public class SocketReaderImpl implements SocketConnectionProvider {
	
	private SocketSession connection;
	
	public SocketReaderImpl(SocketSession connection){
		this.connection = connection;
	}

	@Override
	public SocketSession getConnection() {
		return connection;
	}

}
