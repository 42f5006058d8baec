/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.managers.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The device's state as the ad SDK asks for it. */
public class DeviceStatus {
    private final Context context;

    public DeviceStatus(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public NetworkType getNetworkType() {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NET_5G;
            default:
                return NetworkType.NET_3G;
        }
    }
}
