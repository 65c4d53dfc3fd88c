/*
 * Static helpers. Two of them build a Message from Message.obtain whose new Bundle holds one int
 * or string under "extra.data", the key every forwarded reply uses. The other two ask
 * PackageManager whether packages are launchable or system apps, and AppSdk combines both answers
 * to decide whether it is enabled.
 */
package com.hz.hzlib.remote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class SdkUtils {
    public static Message createIntMessage(int what, int data) {
        Message msg = Message.obtain();
        msg.what = what;//消息标识
        Bundle bundle = new Bundle();
        bundle.putInt("extra.data", data);
        msg.setData(bundle);
        return msg;
    }

    public static Message createStringMessage(int what, String data) {
        Message msg = Message.obtain();
        msg.what = what;//消息标识
        Bundle bundle = new Bundle();
        bundle.putString("extra.data", data);
        msg.setData(bundle);
        return msg;
    }

    //检查系统app
    public static boolean isSystemApp(Context context, String pkg){
        boolean result = false;
        try{
            PackageManager pm = context.getPackageManager();
            // The flags read here are tested for the FLAG_SYSTEM bit: any flags value containing
            // that bit gives a non-zero AND and true, and one without it gives 0 and false.
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            //判断是否为系统app
            result = (ai.flags & ai.FLAG_SYSTEM) > 0;
        }catch(Exception e){
            // Any failure, including a package that is not installed, leaves the result false.
            Log.e("sdkdev", "check " + pkg + " is system app failed...message:" + e);
        }
        return result;
    }

    //查看是否有android.intent.action.MAIN:category:LAUNCHER
    public static boolean areLauncherApps(Context context, String[] pkgs){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

        // Every package must own a launcher activity; an empty array returns true, and {a, b} with
        // only a launchable returns false at b.
        for(String pkg : pkgs){
            boolean exist = false;
            for(int i=0; i<apps.size(); i++) {
                if(apps.get(i).activityInfo.packageName.equals(pkg)) {
                    exist = true;
                    break;
                }
            }
            if(!exist){
                return false;
            }
        }
        return true;
    }
}
