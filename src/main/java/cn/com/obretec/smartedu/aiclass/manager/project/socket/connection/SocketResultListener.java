package cn.com.obretec.smartedu.aiclass.manager.project.socket.connection;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.service.SocketExceptionBean;

/**
 * Callback that receives the provider together with a SocketExceptionBean for the finished
 * operation.
 */
public interface SocketResultListener {
    
    void onSocketResult(SocketConnectionProvider socketConnectionProvider, SocketExceptionBean exceptionBean);

}
