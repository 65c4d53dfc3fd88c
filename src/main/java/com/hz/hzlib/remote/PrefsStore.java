/*
 * Keeps one SharedPreferences handle, opened by init and shared by all callers, and stores the
 * device id and MAC strings that ReplyHandler receives; writes made before init are dropped
 * because prefs stays null.
 */
package com.hz.hzlib.remote;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private static SharedPreferences prefs;

	public static synchronized void init(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences("HZ_SharedPreferences", Context.MODE_PRIVATE);
	}

	public static void saveDeviceId(String deviceId) {
		// Empty values are skipped; a null argument throws NullPointerException here.
		if (deviceId.length() == 0)
			return;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("extra.device.id.result", deviceId);
			editor.apply();
		}
	}

	public static void saveMacAddress(String mac) {
		if (mac.length() == 0)
			return;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("extra.hat.androidQ.mac.result", mac);
			editor.apply();
		}
	}


}
