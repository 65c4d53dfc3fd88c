// Stand-in for the device-management host app's service (package com.example.edcationcloud, not
// to be had): answers the hzlib AppSdk requests over Messenger the way ReplyHandler reads them —
// device id (3027 -> 4010), hat state (3029 -> 4012) — and keeps the back/home hiding (3001/3002).
package com.example.edcationcloud.ccs.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

public class RemoteConnectServerService extends Service {

    /** What the host would enforce on the device: the navigation keys it hides. */
    public static volatile boolean backButtonHidden;
    public static volatile boolean homeButtonHidden;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle in = msg.getData();
            Bundle out = new Bundle();
            int reply;
            switch (msg.what) {
                case 3001:
                    backButtonHidden = in.getBoolean("extra.hide.back.button");
                    return;
                case 3002:
                    homeButtonHidden = in.getBoolean("extra.hide.home.button");
                    return;
                case 3027:
                    String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    out.putString("extra.device.id.result", id != null ? id : "hz-device-0001");
                    reply = 4010;
                    break;
                case 3029:
                    out.putBoolean("extra.check.hat.running.state.result", true);
                    reply = 4012;
                    break;
                default:
                    return;
            }
            Message answer = Message.obtain(null, reply);
            answer.setData(out);
            try {
                msg.replyTo.send(answer);
            } catch (Exception e) {
                Log.w("RemoteConnectServer", "reply failed", e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
