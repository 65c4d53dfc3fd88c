/*
 * Owns one TCP socket and its data streams, opening it with timeouts from SocketParameterHolder.
 * connect and close both run under the same lock. The connected flag records a finished handshake,
 * and close does nothing while it is false. Connect failures are rethrown as
 * SocketConnectException with socketConnectErrorCode.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.client;

import com.v.service.lib.base.log.Logger;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketSession;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.error.ExceptionCode;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.info.SocketParameterHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public class SocketSessionImpl implements SocketSession {
	
	private static final String logTag = "b";

	/**
	 * Serializes connect and close so a close cannot run in the middle of socket setup.
	 */
	private ReentrantLock lock = new ReentrantLock();

	private Socket socket;

	private DataInputStream inputStream;

	private DataOutputStream outputStream;
	
	private boolean connected = false;


	
    public SocketSessionImpl() {
 
    }

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void connect(String ip, int port, SocketParameterHolder config) {
		lock.lock();
		socket = new Socket();
		// A zero or negative connect timeout becomes ten seconds.
		if(config.getConnectionTimeOut() <=0){
			config.setConnectionTimeOut(10*1000);//十秒
		}
		// Only a negative read timeout is replaced; zero is kept and means reads wait without
		// limit.
		if(config.getSocketTimeOut() < 0){
			config.setSocketTimeOut(10*1000);//十秒
		}
		try {

			Logger.i(logTag, "mira socket socket default send buff size="+socket.getSendBufferSize(), false);

			socket.connect(new InetSocketAddress(ip, port),
					config.getConnectionTimeOut());
			// Set as soon as the handshake succeeds, before the options and streams below are set
			// up.
			connected = true;

			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			// 关闭时立即断开，不等待未发送的数据
			socket.setSoLinger(true, 0);
			// Reads on inputStream throw SocketTimeoutException once this many milliseconds pass
			// with no data.
			socket.setSoTimeout(config.getSocketTimeOut());
			inputStream = new DataInputStream(socket.getInputStream());
			outputStream = new DataOutputStream(socket.getOutputStream());

			Logger.i(logTag, "mira socket socket name=" + socket.toString(), false);

		} catch (IOException e) {
			throwError(new SocketConnectException(
					ExceptionCode.socketConnectErrorCode.getCodeValue(), e));
		} catch (Exception e) {
			throwError(new SocketConnectException(
					ExceptionCode.socketConnectErrorCode.getCodeValue(), e));
		} finally{
			lock.unlock();
		}

	}




	@Override
	public DataOutputStream getOutputStream() {
		return outputStream;
	}

	
	public boolean isClosed(){
		return !connected;
	}

	@Override
	public boolean close() {
		lock.lock();
		
		try {
			if (isClosed()) {
				Logger.i(logTag, "mira socketsocket closed", true);
				return true;
			}

			// Each stream and the socket close in their own try, so one failure does not skip the
			// rest, and connected still becomes false.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.i(logTag, "mira socketsocketInputStream.close()", true);
				}

			}
			if (outputStream != null) {
				try {
					outputStream.close();
					Logger.i(logTag, "mira socketsocketInputStream.close()", true);
				} catch (IOException e) {
					Logger.w(logTag, "mira socket socketInputStream.close()"
									+ e.getLocalizedMessage(), e);
				}
			}

			if (socket != null) {
				try {
					socket.close();
					Logger.i(logTag, "mira socketsocket.close();", true);
				} catch (IOException e) {
					Logger.w(logTag, "mira socket socket.close()"
									+ e.getLocalizedMessage(), e);
				}
			}
			connected = false;
		} finally {
			lock.unlock();
		}
		Logger.i(logTag, "mira socketclose() finished", true);
		return true;

	}

	@Override
	public DataInputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Throws the exception unchanged; callers catch it as a SocketConnectException.
	 */
	public void throwError(SocketConnectException e) {
		throw e;
	}

}
