package com.zaltatro.fanxing.ums.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.fanxing.ums.entity.UmsSimInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device and app facts that live-service statistics reports carry. */
public class ClickThrottle {

    /** The name of the value that the statistics keep for this product. */
    public static String getUmsKey(Context context) {
        return "ums_" + getProductId(context);
    }

    /** The live-service product id of this app (config "fanxing_app_id"). */
    public static int getProductId(Context context) {
        return ConfigManager.getInstance().getInt(ConfigKeys.FANXING_APP_ID);
    }

    public static int getChannelId(Context context) {
        return context.getSharedPreferences("fx_ums", Context.MODE_PRIVATE).getInt("channel_id", 0);
    }

    public static UmsSimInfo getSimInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return new UmsSimInfo(tm == null ? "" : tm.getSimOperator());
    }

    public static String getImei(Context context) {
        String imei = SecretAccess.getImei(0);
        return imei == null ? "" : imei;
    }

    public static String getImsi(Context context) {
        String imsi = SecretAccess.getSubscriberId();
        return imsi == null ? "" : imsi;
    }

    /** The name a report gives its event: the screen (context) it happened on; "" without one. */
    public static String getEventName(Context context) {
        return context == null ? "" : context.getClass().getSimpleName();
    }

    /** Now, in seconds. */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getNetwork(Context context) {
        return NetworkUtils.getNetType(context);
    }

    /** The device's own IPv4 address on its network; "" offline. */
    public static String getClientIp(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
