/*
 * ServiceConnection handed to bindService by RemoteClient. On connect it publishes the service
 * Messenger into RemoteClient.serviceMessenger and sends every queued message. On disconnect it
 * clears that field so the next send binds again.
 */
package com.hz.hzlib.remote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

class RemoteServiceConnection implements ServiceConnection {

    RemoteServiceConnection(RemoteClient client) {}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Messenger messenger;
        try {
            Log.d("sdkdev=>", "msgList:" + RemoteClient.pendingMessages.toString());
            messenger = new Messenger(service);
            RemoteClient.serviceMessenger = messenger;
            //连接成功后从队尾开始发送积压的消息
            while (!RemoteClient.pendingMessages.isEmpty()) {
                // Sends the last element before removing it, so queued A, B, C go out as C, B, A,
                // and a message whose send throws stays queued when the loop ends.
                messenger.send(RemoteClient.pendingMessages.get(RemoteClient.pendingMessages.size() - 1));
                RemoteClient.pendingMessages.remove(RemoteClient.pendingMessages.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        RemoteClient.serviceMessenger = null;
    }
}
