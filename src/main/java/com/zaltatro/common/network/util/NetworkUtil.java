package com.zaltatro.common.network.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaltatro.common.utils.NetworkUtils;

/** Names the network the device is on, so results can be kept per network. */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * On wifi "wifi_" and the network's name when it can be read, else the type: "2G" to "5G",
     * "wifi" or "nonet"; null without a context.
     */
    public static String getNetworkName(Context context) {
        if (context == null) {
            return null;
        }
        String type = NetworkUtils.getNetType(context);
        if ("wifi".equals(type)) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                String ssid = info == null ? null : info.getSSID();
                if (ssid != null && !ssid.isEmpty() && !"<unknown ssid>".equals(ssid)) {
                    return "wifi_" + ssid.replace("\"", "");
                }
            } catch (SecurityException ignored) {
            }
        }
        return type;
    }
}
