/*
 * Looks up the active network through ConnectivityManager for connection and type checks, and
 * scans the device's interfaces for an IPv4 address.
 */
package com.v.service.lib.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    /** 无网络 */
    public static final int NETWORK_NONE = -1;

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型：ConnectivityManager.TYPE_WIFI、TYPE_MOBILE 等，未连接为 NETWORK_NONE
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing or not connected active network gives NETWORK_NONE; otherwise the
        // ConnectivityManager type constant is returned unchanged.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    /**
     * 本机第一个非回环 IPv4 地址，没有则为 null
     */
    public static InetAddress getLocalIPAddress() {
        try {
            // First means first in the order the platform lists interfaces and addresses; IPv6
            // addresses are passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            // Errors, including a NullPointerException when getNetworkInterfaces returns null, end
            // in null.
            e.printStackTrace();
        }
        return null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
