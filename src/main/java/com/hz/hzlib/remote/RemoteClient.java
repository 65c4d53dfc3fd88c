/*
 * Singleton that wraps each command in a Message whose replyTo is its own Messenger and sends it
 * to the service Messenger. While no connection exists, sendMessage binds to the remote service
 * and queues the message in pendingMessages, which RemoteServiceConnection sends once connected.
 * Replies reach ReplyHandler, which forwards them through dispatchToHandler to whatever Handler is
 * current at that moment.
 */
package com.hz.hzlib.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * 通过 RemoteServiceConnection 把消息队列中的消息取出，发送给 Messager
 * */
public class RemoteClient {

    private static volatile RemoteClient instance = null;//Singleton

    /**
     * Static and shared with RemoteServiceConnection: set on connect and cleared on disconnect;
     * null makes the next send bind again.
     */
    static Messenger serviceMessenger = null;
    static ArrayList<Message> pendingMessages = new ArrayList<>();

    Messenger replyMessenger = null;
    private Handler handler = null;

    private Context context = null;

    /**
     * The connection object keeps no reference to this client and works only through the two
     * static fields.
     */
    ServiceConnection connection = new RemoteServiceConnection(this);

    /**
     * Only the first getInstance call supplies context and handler; later calls get the existing
     * instance unchanged.
     */
    private RemoteClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        replyMessenger = new Messenger(new ReplyHandler(this));
    }

    public static RemoteClient getInstance(Context context, Handler handler){
        if (instance == null) {
            synchronized (RemoteClient.class) {
                if (instance == null) {
                    instance = new RemoteClient(context, handler);
                }
            }
        }
        return instance;
    }

    private void sendMessage(Message msg){
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed send is reported to the current Handler as code 3029 with int 0.
                dispatchToHandler(this, SdkUtils.createIntMessage(3029, 0));
            }
        } else {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName("com.example.edcationcloud", "com.example.edcationcloud.ccs.remote.RemoteConnectServerService"));
            try {
                // Each send made while unbound calls bindService again with the same connection; a
                // false result means the bind could not start, and the Handler then gets 3029 with
                // 0.
                boolean isConnected = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                Log.d("sdkdev=>", "connectRemote   " + isConnected);
                if (!isConnected) {
                    handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
                }
            } catch (Exception e) {//Service connect failed
                e.printStackTrace();
                Log.d("sdkdev", "远程服务连接失败：" + e.getMessage());
                handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
            }
            //连接成功后再发送
            pendingMessages.add(msg);
        }
    }

    synchronized public void sendCommand(int command){
        Message msg = Message.obtain();
        msg.what = command;//消息标识
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }

    synchronized public void sendBoolean(int command, String extra, boolean data) {
        Message msg = Message.obtain();
        msg.what = command;//消息标识
        Bundle bundle = new Bundle();
        bundle.putBoolean(extra, data);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
    }






    /**
     * Does nothing when the owner has no Handler, so replies that arrive before a Handler is set
     * are discarded.
     */
    static void dispatchToHandler(RemoteClient owner, Message msg){
        if(owner.handler != null){
            owner.handler.handleMessage(msg);
        }
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }
}
