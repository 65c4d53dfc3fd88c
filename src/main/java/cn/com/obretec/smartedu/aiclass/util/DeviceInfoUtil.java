package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.v.service.lib.base.app.VLibBaseApplication;

public class DeviceInfoUtil {
    /** The education-cloud launcher that class-badge devices run (the one hzlib's AppSdk binds). */
    private static final String CLASS_BADGE_LAUNCHER = "com.example.edcationcloud";

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A class-badge device is one with the education-cloud launcher installed.
     */
    public static boolean isClassBadgeDevice() {
        try {
            VLibBaseApplication.getInstance().getPackageManager().getPackageInfo(CLASS_BADGE_LAUNCHER, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the badge device enables every module for this org's class. Nothing in the app binds
     * a class to the device, so no class is enabled and the page's switches stay as getPadInfo
     * gave them.
     */
    public static boolean isClassEnabled(String orgId, String classId) {
        return false;
    }
}
