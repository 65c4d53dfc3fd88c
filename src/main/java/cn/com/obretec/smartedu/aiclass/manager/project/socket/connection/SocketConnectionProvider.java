/*
 * Single-method contract that hands out a SocketSession through getConnection.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.connection;

public interface SocketConnectionProvider {
    
    SocketSession getConnection();

}
