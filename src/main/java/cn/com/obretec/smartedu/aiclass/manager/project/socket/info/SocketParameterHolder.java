/*
 * Mutable pair of int timeouts, one for connecting and one for the socket, both 0 until set.
 * SocketSession.connect and SocketReceiveListener.onReceive take it as a parameter, and toString
 * prints both values.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.info;

import com.v.service.lib.base.entity.BaseEntity;

public class SocketParameterHolder extends BaseEntity<SocketParameterHolder> {

	private static final long serialVersionUID = 1L;

	private int connectionTimeOut;

	private int socketTimeOut;

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	@Override
	public String toString() {
		return "SocketParameterHolder [connectionTimeOut=" + connectionTimeOut + ", socketTimeOut=" + socketTimeOut + "]";
	}

}
