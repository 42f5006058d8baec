/*
 * Classifies the device's active network for reporting. getNetworkType turns the connectivity
 * service's active network type and mobile subtype into a small internal code. getNetworkTypeName,
 * getNetworkTypeCode and getNetworkName each translate that code into another form, and
 * getNetworkName adds the WiFi SSID. isNetworkAvailable stands apart and first checks the
 * network-state permission through PermissionUtils. Exceptions from the system-service lookups are
 * printed, and the methods fall back to false, -1 or null.
 */
package com.zaltatro.svapm.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class NetworkUtils {
    /**
     * True only when the context is non-null, the network-state permission is granted, and an
     * active network reports itself available. A missing permission or a failed lookup gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                    if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                        return false;
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns -1 when no network is available, 0 for WiFi, 1 for 2G, 2 for 3G, 3 for 4G and 4 otherwise.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info;
        ConnectivityManager cm = null;
        try {
            // A null context makes this call throw, and the catch below turns that into a result
            // of -1.
            cm = (ConnectivityManager) context.getSystemService("connectivity");
            if (cm == null) {
                return -1;
            }
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        // Covers the case where getSystemService itself threw, which leaves cm null.
        if (cm == null) {
            return -1;
        }
        if (info == null || !info.isAvailable()) {
            return -1;
        }
        // In the connectivity service's constants, type 0 is mobile and type 1 is WiFi.
        switch (info.getType()) {
            case 0:
                switch (info.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return 1;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        return 2;
                    case 13:
                        return 3;
                    // Any mobile subtype not listed above, including 0, falls through to the
                    // "otherwise" code.
                    default:
                        return 4;
                }
            case 1:
                return 0;
            default:
                // Network types other than mobile or WiFi are reported as UNKNOWN by
                // getNetworkTypeName.
                return 4;
        }
    }

    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case -1:
                return "NOT_AVAILABLE";
            case 0:
                return "WIFI";
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Shifts the internal code up by one, so that 0 means unavailable or unknown. Example: 4G (3)
     * becomes 4, WiFi (0) becomes 1, and unknown (4) becomes 0 like unavailable (-1).
     */
    public static int getNetworkTypeCode(Context context) {
        switch (getNetworkType(context)) {
            case -1:
                return 0;
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Returns null for unknown or unavailable networks, or when the WiFi details cannot be read.
     * Otherwise it returns a generation name such as "4G", or "wifi-" plus the SSID with quotes
     * and semicolons removed. Example: an SSID reported with surrounding quotes as Home becomes
     * "wifi-Home", and then "WIFI-HOME" after upper-casing.
     */
    public static String getNetworkName(Context context) {
        String networkName = getNetworkTypeName(context);
        if (networkName.equals("WIFI")) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        networkName = wifiInfo.getSSID();
                        if (!TextUtils.isEmpty(networkName)) {
                            networkName = networkName.replace("\"", "").replace("'", "").replace(";", "");
                        }
                        networkName = "wifi-" + networkName;
                    } else {
                        networkName = null;
                    }
                } else {
                    networkName = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkName = null;
            }
        } else if (networkName.equals("UNKNOWN") || networkName.equals("NOT_AVAILABLE")) {
            networkName = null;
        }
        // Upper-casing is skipped for null so that the null result is not dereferenced.
        if (networkName == null) {
            return networkName;
        }
        return networkName.toUpperCase();
    }
}
