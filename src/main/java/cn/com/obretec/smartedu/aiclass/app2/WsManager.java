/*
 * Keeps one OkHttp WebSocket open to the URL given to connect, sends "ping" every 10 s while it is
 * open, and reconnects 5 s after a failure or close. Listener callbacks update connected and post
 * work to a Handler. The Handler's messages do the pinging (1001), the reconnecting (4001) and a
 * delayed second bring-to-front (4002). Text containing "callStudent" is parsed into a RoomWsMsg,
 * brings the app to the front and is passed to the CourseCallback. setStopped(true) closes the
 * socket and makes pending pings and reconnects do nothing until setStopped(false) or connect
 * runs.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.callback.CourseCallback;
import cn.com.obretec.smartedu.aiclass.entity.RoomWsMsg;
import cn.com.obretec.smartedu.aiclass.util.TopActivityUtils;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.utils.FastJsonUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WsManager {

    private static WsManager instance;
    private OkHttpClient okHttpClient;

    private Request request;
    private WebSocket webSocket;
    private String wsUrl  = null;

    /**
     * While true, handler messages 1001 and 4001 return without acting.
     */
    private boolean stopped = false;
    //是否已经连接
    private boolean connected = false;

    /**
     * Time of the last valid callStudent message; a close within 2 s of it does not schedule a
     * reconnect.
     */
    private long lastCallTime = 0;

    //在app外部设置该回调，本地方不设置
    private CourseCallback callback;

    private WsManager(){

    };

    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.i(WsManager.class.getSimpleName(),"ws listener--->close ,code = "+code+" ,reason = "+reason,true);
            // A close from a socket already replaced by connectSocket is ignored, so closing the
            // old socket during a reconnect does not start another one.
            if(webSocket != WsManager.this.webSocket){
                return;
            }
            connected = false;
            //点名后2秒内的关闭不触发重连；重连前删除ping消息1001
            if(lastCallTime == 0 || System.currentTimeMillis()-lastCallTime>(2*1000)){
                handler.removeMessages(1001);
                handler.removeMessages(4001);
                handler.sendEmptyMessageDelayed(4001,5000);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.i(WsManager.class.getSimpleName(),"ws listener--->connect fail",true);
            // Unlike onClosing, a failure always queues a reconnect, and the removals keep only
            // one reconnect pending.
            connected = false;
            handler.removeMessages(1001);
            handler.removeMessages(4001);
            handler.sendEmptyMessageDelayed(4001,5000);
        }

        @Override
        public void onMessage(WebSocket webSocket, String msg) {
            Logger.i(WsManager.class.getSimpleName(),"ws listener--->recv msg = "+msg,true);
            dispatchMessage(msg);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.i(WsManager.class.getSimpleName(),"ws listener--->connect success",true);
            connected = true;
            // Starts the ping chain at once; each 1001 re-posts itself 10 s later.
            handler.sendEmptyMessage(1001);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * pings and reconnects run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://ping pong
                    // The chain ends once the socket is down or stopped, and onOpen restarts it.
                    if(!connected){
                        return;
                    }
                    if(stopped){
                        return;
                    }
                    WsManager.this.sendMessage("ping");//推送平台下发ping
                    handler.sendEmptyMessageDelayed(1001,(1000*10));
                    break;
                case 4001:
                    if(!stopped){
                        connectSocket();
                    }
                    break;
                case 4002:
                    TopActivityUtils.bringAppToFront(VLibBaseApplication.getInstance());
                    break;
            }
        }
    };

    /**
     * 建立连接
     */
    private void connectSocket() {
        // Closing first leaves only one live socket; the old socket's close callback is then
        // ignored because webSocket points at the new one.
        closeSocket();
        try{
            // One client is created lazily and reused for every reconnect.
            if(okHttpClient == null){
                okHttpClient = new OkHttpClient();
            }
            Request.Builder builder = new Request.Builder();

            // builder.url throws for a null or malformed wsUrl; the catch swallows it, and no
            // socket or reconnect follows.
            builder.url(wsUrl);

            request = builder.build();
            connected = false;

            webSocket = okHttpClient.newWebSocket(request,socketListener);

            webSocket.request();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private synchronized void closeSocket(){
        try{
            if(webSocket != null) {
                // 4040 lies in the 4000–4999 close-code range that the WebSocket protocol leaves
                // to applications.
                webSocket.close(4040,"close");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public synchronized static WsManager getInstance() {
        if (instance == null) {
            instance = new WsManager();
        }
        return instance;
    }

    private synchronized void dispatchMessage(String msg){
        if(TextUtils.isEmpty(msg)){
            return;
        }
        // Exact "PONG" replies to the pings are dropped before the substring check.
        if(msg.equals("PONG")){//接收ping返回的pong
            return;
        }
        try{
            // Matching is a plain substring test, and after parsing a message also needs d and a
            // courseId or it is ignored.
            if(msg.contains("callStudent")){
                Logger.i(WsManager.class.getSimpleName(),"ws listener--->parse msg = callStudent",true);
                RoomWsMsg wsMsg = FastJsonUtil.fromJson(msg, RoomWsMsg.class);
                if(wsMsg == null || wsMsg.getD() == null || wsMsg.getD().getCourseId() == null){
                    return;
                }
                lastCallTime = System.currentTimeMillis();
                TopActivityUtils.bringAppToFront(VLibBaseApplication.getInstance());
                //调起应用做 点名作答
                if(handler != null){
                    // Posts 4002 to bring the app to the front again 5 s later.
                    handler.sendEmptyMessageDelayed(4002, 5000);
                }
                if(callback != null){
                    callback.onCallStudent(wsMsg.getD());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private synchronized void sendMessage(String msg){
        try{
            // Called with "ping" from the handler; does nothing before the first socket exists.
            if(webSocket != null){
                Logger.i(WsManager.class.getSimpleName(),"ws send msg = "+msg,false);
                webSocket.send(msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * true---停止
     * false--启动
     * @param stopped
     */
    public void setStopped(boolean stopped){
        Logger.i(WsManager.class.getSimpleName(),"ws changeStatus--->stopped = "+stopped,true);
        // Stopping does not remove queued 1001 or 4001 messages, which then see stopped and do
        // nothing; starting reconnects to the last wsUrl.
        this.stopped = stopped;
        if(stopped) {
            connected = false;
            closeSocket();
        }else {
            connectSocket();
        }
    }

    public void setCallback(CourseCallback callback) {
        this.callback = callback;
    }

    /**
     * 连接指定地址
     * @param wsurl
     */
    public void connect(String wsurl){
        wsUrl = wsurl;
        Logger.i(WsManager.class.getSimpleName(),"ws connect--->wsUrl = "+wsurl,true);
        // Pending pings and reconnects are cleared before opening the new socket, so timers from
        // the old connection cannot act on it.
        handler.removeMessages(1001);
        handler.removeMessages(4001);
        stopped = false;
        connected = false;
        connectSocket();
    }




}
