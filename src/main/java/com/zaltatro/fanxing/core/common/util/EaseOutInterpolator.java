package com.zaltatro.fanxing.core.common.util;

import android.content.Context;

import com.zaltatro.common.utils.NetworkUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The network facts that the live module's statistics records carry. */
public class EaseOutInterpolator {

    /** "wifi", "2G", "3G", "4G", "5G" or "nonet". */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetType(context);
    }

    /** The device's first address on its network that is not a loopback one, IPv4 or IPv6; "" offline. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    if (useIPv4 && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                    if (!useIPv4 && addr instanceof Inet6Address) {
                        String host = addr.getHostAddress();
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
