/*
 * Runs one client socket session: connect opens it on a pool thread, send writes raw bytes through
 * it, and cancel closes it. The AtomicBoolean idle gates this lifecycle. connect moves it from
 * true to false, cancel moves it back, and send refuses while it is true. Only one connection can
 * be open or in progress, and a second connect reports socketAlreadyConnectedCode instead.
 * Failures from connect or send go to handleException. It cancels the session unless already idle,
 * then passes the error to the result listener if one is set.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.client;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.pool.ThreadUtil;
import com.v.service.lib.pool.interfaces.ICallableExecuteWork;
import com.v.service.lib.pool.interfaces.IRunnableExecuteWork;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketConnectionProvider;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketReceiveListener;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketResultListener;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketSession;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.error.ExceptionCode;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.info.SocketParameterHolder;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.info.SocketServiceInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 *  socket 客户端连接
 */
public class AsyncSocketConnection implements SocketConnection {

	private static final String logTag = "d";
	
	private SocketSession session;
	private SocketParameterHolder config;
	/**
	 * True means no connection is open or being opened. compareAndSet lets only one caller win
	 * each transition when connect and cancel race.
	 */
	private AtomicBoolean idle = new AtomicBoolean(true);
	private SocketResultListener listener;
	/**
	 * Replaced on every connect's worker thread, so getReader returns null until the first connect
	 * task has started.
	 */
	private SocketConnectionProvider reader;

	public AsyncSocketConnection() {
		session = new SocketSessionImpl();
		config = new SocketParameterHolder();

	}

	/**
	 * Exceptions thrown by the listener are caught and logged so they do not end the worker thread
	 * that reported the failure.
	 */
	private void notifyFailure(SocketConnectException t) {
		if (listener != null) {
			try {
				listener.onSocketResult(reader, t);
			} catch (Exception e) {
				Logger.w(logTag,
						e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public SocketConnectionProvider getReader() {
		return reader;
	}

	@Override
	public void connect(final String ip, final int port, final SocketReceiveListener dataListener) {
		SocketServiceInfo serviceInfo = new SocketServiceInfo(ip, port, this);

		// Fails fast without touching the session when a connection is already open or still being
		// opened.
		if (!idle.compareAndSet(true, false)) {
			final SocketConnectException t = new SocketConnectException(ExceptionCode.socketAlreadyConnectedCode.getCodeValue(), "connect socket ip = "+ip +",port = "+port+" is already connected.");
			notifyFailure(t);
			return;
		}

		// connect returns at once; success and failure reach the caller only through dataListener
		// and the result listener.
		ThreadUtil.execute(new IRunnableExecuteWork() {

			@Override
			public void run() {
				Logger.i(logTag, "mira socket init socket ip = "+ip +",port = "+port,true);
				reader = new SocketReaderImpl(session);
				// Runs before session.connect, so the listener can change timeouts in config,
				// which SocketSessionImpl reads while connecting.
				if (dataListener!=null) {
					dataListener.onReceive(config);
				}

				try {
					// 连接服务
					session.connect(ip, port, config);
					Logger.i(logTag, "mira socket socket connect ip = "+ip +",port = "+port +"  success.",true);

					if (dataListener!=null) {
						// Called once session.connect returns without an exception, so it follows
						// a successful connection.
						dataListener.onDisconnect();
					}
				} catch (SocketConnectException e) {
					Logger.w(logTag, "mira socket socket error,ip = "+ip +",port = "+port);
					handleException(e);
				} catch (Throwable ex) {
					Logger.w(logTag, "mira socket socket error,ip = "+ip +",port = "+port);
					final SocketConnectException t = new SocketConnectException(ExceptionCode.socketErrorCode.getCodeValue(), ex);
					handleException(t);
				}

			}

		});
	}

	@Override
	public boolean cancel() {

		// Only the caller that moves idle from false to true closes the session, on a pool thread,
		// and returns that task's result through get(). When already idle it returns true without
		// touching the session.
		if (idle.compareAndSet(false, true)) {
			return ThreadUtil.execute(new ICallableExecuteWork<Boolean>() {

				@Override
				public Boolean run() {
					session.close();
					return true;
				}
			}).get();
			}else {
			return true;
		}
	}

	@Override
	public boolean send(final byte[] content) {
		// While idle nothing is submitted and false comes back at once.
		if (idle.get()) {
			return false;
		}

		return ThreadUtil.execute(new ICallableExecuteWork<Boolean>() {

			@Override
			public Boolean run() {
				try {
					// Between connect starting and the session finishing its handshake, this
					// returns false.
					if (!session.isConnected()) {
						return false;
					}

					session.getOutputStream().write(content);
					session.getOutputStream().flush();

					Logger.i(logTag, "mira socket write content to socket success. content = " + Arrays.toString(content),false);
				} catch (IOException ex) {
					// Each failure path below routes through handleException, which cancels the
					// connection, and then returns false.
					handleException(new SocketConnectException(
							ExceptionCode.socketDataSendErrorCode.getCodeValue(), ex));
					return false;
				} catch (SocketConnectException ex) {
					handleException(ex);
					return false;
				} catch (Exception ex) {
					final SocketConnectException t = new SocketConnectException(ExceptionCode.socketDataSendErrorCode.getCodeValue(), ex);
					handleException(t);
					return false;
				} catch (Throwable ex) {
					final SocketConnectException t = new SocketConnectException(ExceptionCode.socketDataSendErrorCode.getCodeValue(), ex);
					handleException(t);
					return false;
				}
				return true;
			}
		}).get();
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean getConnection() {
		return idle.get();
	}


	
	protected void handleException(final SocketConnectException exception) {
		
		ThreadUtil.execute(new IRunnableExecuteWork() {
			
			@Override
			public void run() {
				// If cancel already ran, the error code becomes socketCancelErrorCode so the
				// listener can tell a deliberate close from a failure. Otherwise cancel() closes
				// the session first, so the listener hears of the error only after the close.
				if(idle.get()){
					Logger.i(logTag, "mira socket  handleException socket canceled"+System.currentTimeMillis(),false);
					exception.setErrorCode(ExceptionCode.socketCancelErrorCode.getCodeValue());
				}else{
					Logger.i(logTag, "mira socket  handleException begin cancel"+System.currentTimeMillis(),false);
					cancel();
					Logger.i(logTag, "mira socket  handleException end cancel"+System.currentTimeMillis(),false);
				}			
			
				notifyFailure(exception);
			}
		});

	}
}
