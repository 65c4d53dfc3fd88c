package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.utils.NetworkUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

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

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Model, system version, device id and app version, as one line for the screen. */
    public static String getDeviceInfo(Context context) {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE + " " + getDeviceId(context) + " v" + getVersionName(context);
    }

    /** The device's LAN IPv4 address, or "" when it has none. */
    public static String getIpAddress() {
        InetAddress address = NetworkUtil.getLocalIPAddress();
        return address == null ? "" : address.getHostAddress();
    }

    /** The hardware address of the first interface that has one, as aa:bb:cc:dd:ee:ff, or "". */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
