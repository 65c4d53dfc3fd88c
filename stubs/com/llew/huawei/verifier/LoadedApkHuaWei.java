/*
 * Plain stand-in for the Huawei receiver-whitelist fix (com.llew.huawei:verifier, not served). The app
 * calls it only on HUAWEI devices below Android M, a device this host is not: it leaves the
 * receivers as they are.
 */
package com.llew.huawei.verifier;

import android.content.Context;
import android.util.Log;

public class LoadedApkHuaWei {

    public static void hookHuaWeiVerifier(Context context) {
        Log.i("LoadedApkHuaWei", "no Huawei receiver whitelist on this host: " + context.getPackageName());
    }
}
