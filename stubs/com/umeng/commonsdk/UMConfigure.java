/*
 * Plain stand-in for Umeng's analytics set-up (com.umeng.umsdk:common). The served 9.4.4 jar can't
 * be loaded under Robolectric (its UMConfigure fails bytecode verification once instrumented), and
 * an analytics service isn't rebuilt here: the two calls the app makes are logged, and nothing is
 * sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    /** Before the privacy consent: nothing may be collected yet. */
    public static void preInit(Context context, String appkey, String channel) {
        Log.i("UMConfigure", "preInit " + context.getPackageName());
    }

    /** After the privacy consent. */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + context.getPackageName() + " deviceType " + deviceType);
    }
}
