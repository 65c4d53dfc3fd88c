/*
 * Two-method callback: onReceive gets a SocketParameterHolder, and onDisconnect takes no
 * arguments.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.connection;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.info.SocketParameterHolder;

public interface SocketReceiveListener {

    void onReceive(SocketParameterHolder parameterHolder);

    void onDisconnect();
}
