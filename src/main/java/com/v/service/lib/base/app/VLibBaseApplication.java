/*
 * Application subclass that publishes the created instance through a static getter and starts
 * InitManager pre-initialisation. A second onCreate in the same process throws
 * IllegalStateException.
 */
package com.v.service.lib.base.app;

import android.app.Application;
import android.util.Log;

import com.v.service.lib.base.init.InitManager;

public class VLibBaseApplication extends Application {
	private final static String TAG = "VLibBaseApplication";

	private static VLibBaseApplication instance;

	public static VLibBaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "VLibBaseApplication onCreate()------>");
		if (instance != null) {
			Log.e(TAG, "Not a singleton");
			throw new IllegalStateException("Not a singleton");
		}
		instance = this;
		InitManager.getInstance().preInit();
	}
}
