/*
 * Holds one process-wide AndServer web server on port 2587 with a 30-second timeout and tracks the
 * device address where it can be reached. The server listener writes the address when startup
 * completes and clears it on stop or on an exception, and start and stop clear it as well.
 * getServerUrl combines the running state with that address and returns null until onStarted has
 * run.
 */
package cn.com.obretec.smartedu.aiclass.server;

import com.netease.neliveplayer.playerkit.common.net.NetworkUtil;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/**
 * 本地server
 */

public class LocalServer {
    private static LocalServer instance;
    private Server server;

    private String serverAddress;

    private LocalServer(){
        server = AndServer.webServer(VLibBaseApplication.getInstance())
                .port(2587)
                .timeout(30, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        InetAddress address = NetworkUtil.getLocalIPAddress();
                        // Set in the listener callback rather than in start(), so getServerUrl
                        // returns null between startup and this point.
                        serverAddress = address.getHostAddress();
                        Logger.i("Aiclass","local server start--->" + serverAddress, true);
                    }

                    @Override
                    public void onStopped() {
                        serverAddress = null;
                        Logger.i("Aiclass","local server stop--->", true);
                    }

                    @Override
                    public void onException(Exception customException) {
                        serverAddress = null;
                        Logger.i("Aiclass","local server exception--->" + customException.getLocalizedMessage(), true);
                        customException.printStackTrace();
                    }
                })
                .build();
    }

    /**
     * Synchronized so that concurrent first calls build only one server.
     */
    public static synchronized LocalServer getInstance() {
        if (instance == null) {
            instance = new LocalServer();
        }
        return instance;
    }

    public String getServerUrl(){
        if (server == null || !server.isRunning() || serverAddress == null){
            return null;
        }
        // Returns the host and port only, in the form host:2587, with no scheme prefix.
        return serverAddress + ":2587";
    }


    public synchronized void start(){
        try {
            if (!server.isRunning()){
                // Cleared before each startup so a stale address from an earlier run is never
                // handed out before onStarted fires again. A running server keeps its address.
                serverAddress = null;
                server.startup();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void stop(){
        try {
            // Cleared before shutdown so that callers stop getting a URL right away instead of
            // waiting for onStopped.
            serverAddress = null;
            server.shutdown();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
