/*
 * Unchecked exception carrying an int error code next to the usual message and cause. Each
 * constructor that takes a code also logs a warning through Logger.w, tagged with the class name.
 * The no-argument constructor logs nothing and leaves the code at 0.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.error;

import com.v.service.lib.base.log.Logger;

public class SocketServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	protected int errorCode;

	public SocketServiceException() {
		super();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public SocketServiceException(int code, String msg) {
		super(msg);
		this.errorCode = code;
		Logger.w(this.getClass().getName(), msg);
	}

	/**
	 * throwable must not be null, because its localized message is read for the log.
	 */
	public SocketServiceException(int code, Throwable throwable) {
		super(throwable);
		this.errorCode = code;
		Logger.w(this.getClass().getName(), throwable.getLocalizedMessage(), throwable);
	}

	public SocketServiceException(int code, String msg, Throwable throwable) {
		super(msg, throwable);
		this.errorCode = code;
		Logger.w(this.getClass().getName(), msg, throwable);
	}

}
