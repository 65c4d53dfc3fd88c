/*
 * Wraps the connection kept by ConnectionHolder. connect and read2 first check that the connection
 * chain exists, while sendCommand and sendBytes forward serialized bytes to that connection's send
 * method and return its result.
 */
package cn.com.obretec.smartedu.aiclass.manager.project;

import com.v.service.lib.base.log.Logger;

import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectCommand;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.ConnectionHolder;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.client.SocketConnection;
import cn.com.obretec.smartedu.aiclass.manager.project.socket.connection.SocketReceiveListener;

import java.io.IOException;

public class ProjectSocketClient extends ConnectionHolder<ProjectCommand> {
    private static final String TAG = "d";

    public void connect(String host, int projectInstructionsPort, SocketReceiveListener srListener) {
        SocketConnection connection = getConnection();
        if (connection != null)
            connection.connect(host, projectInstructionsPort, srListener);
    }

    /**
     * Returns -1 when any link from connection to input stream is null, the same value
     * InputStream.read uses for end of stream, so callers cannot tell the two apart.
     */
    public int read2(byte[] buffer)throws IOException{
        if(getConnection()==null)
            return -1;
        if(getConnection().getReader() ==null)
            return -1;
        if(getConnection().getReader().getConnection() ==null)
            return -1;
        if(getConnection().getReader().getConnection().getInputStream() ==null)
            return -1;
        return getConnection().getReader().getConnection().getInputStream().read(buffer);
    }

    public boolean sendCommand(ProjectCommand projectCommand) {
        Logger.i(TAG, "dana socket send project command = " + projectCommand, false);
        // A command is sent only when it and its type are non-null; otherwise false is returned
        // without touching the connection.
        if (projectCommand != null && projectCommand.getType() != null) {
            return getConnection().send(projectCommand.getBytes());
        } else {
            Logger.i(TAG, "dana socket sendCommand projectCommand is null or type is null", true);
            return false;
        }
    }

    public boolean sendBytes(byte[] bytes){
        // Concatenating the array logs its object reference, not its contents.
        Logger.i(TAG, "dana socket send project command = " + bytes, false);
        if (bytes != null) {
            return getConnection().send(bytes);
        } else {
            Logger.i(TAG, "dana socket sendCommand projectCommand is null or type is null", true);
            return false;
        }
    }



}
