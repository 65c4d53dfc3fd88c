/*
 * Broadcast receiver registered by AppSdk that turns refresh broadcasts into requests on the
 * AppSdk singleton: wifi and battery both run queryTableState, app runs refreshApps and user info
 * runs refreshUserInfo. Nothing happens while AppSdk.disabled is true or for other actions, and
 * the exception getInstance throws before init is printed and swallowed.
 */
package com.hz.hzlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hz.hzlib.AppSdk;

public class RefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppSdk.disabled) return;
        String action = intent.getAction();
        if(action != null) {
            try {
                switch (action) {
                    case "com.hzlib.broadcast.action_refresh_wifi":
                    case "com.hzlib.broadcast.action_refresh_battery":
                        AppSdk.getInstance().queryTableState();
                        break;
                    case "com.hzlib.broadcast.action_refresh_app":
                        AppSdk.getInstance().refreshApps();
                        break;
                    case "com.hzlib.broadcast.action_refresh_user_info":
                        AppSdk.getInstance().refreshUserInfo();
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
