// Stand-in for NetEase's live player (playerkit and NELivePlayer, not served here): the playerkit
// network helper. Finds the device's IPv4 address over java.net.NetworkInterface.
package com.netease.neliveplayer.playerkit.common.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {

    /** The first IPv4 address of an interface that is up and not loopback, else the loopback address. */
    public static InetAddress getLocalIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return InetAddress.getLoopbackAddress();
    }
}
