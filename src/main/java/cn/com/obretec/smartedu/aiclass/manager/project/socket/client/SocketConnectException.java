/*
 * Exception for socket connect and send failures that carries an integer code, in the shown code
 * from ExceptionCode. It is unchecked, since SocketSessionImpl.throwError throws it with no throws
 * clause.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.client;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.error.SocketServiceException;

/**
 * socket 连接异常
 */
public class SocketConnectException extends SocketServiceException {

	private static final long serialVersionUID = 1L;

	public SocketConnectException() {
		super();
	}

	public SocketConnectException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public SocketConnectException(int errorCode, String message) {
		super(errorCode, message);
	}

	public SocketConnectException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

}
