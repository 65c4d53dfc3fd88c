package cn.com.obretec.smartedu.aiclass.manager.project.socket.connection;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.error.SocketServiceException;

/**
 * Callback that receives the provider together with a SocketServiceException for the finished
 * operation.
 */
public interface SocketResultListener {
    
    void onSocketResult(SocketConnectionProvider socketConnectionProvider, SocketServiceException exceptionBean);

}
