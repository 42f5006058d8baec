package com.zaltatro.common.utils;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The state of the device's network, and the app's offline mode (CommonStats key 28, which
 * UserPrefs.setOfflineModeEnabled writes).
 */
public final class NetworkUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_WIFI = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_5G = 5;

    private static final int KEY_OFFLINE_MODE = 28;

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = SystemUtils.activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkReady(Context context) { return isNetworkAvailable(context); }

    /** True when the app may use the network: connected, and not in offline mode. */
    public static boolean checkNetwork(Context context) {
        return isNetworkAvailable(context) && !isOfflineMode(context);
    }

    /**
     * checkNetwork(Context) for a page that loads once the network can be used: then onUsable runs
     * at once and true comes back; else nothing runs and false comes back.
     */
    public static boolean checkNetwork(Context context, rx.functions.Action1<Object> onUsable) {
        if (!checkNetwork(context)) {
            return false;
        }
        if (onUsable != null) {
            onUsable.call(null);
        }
        return true;
    }

    /** The user switched the app to offline mode. */
    public static boolean isOffNet() {
        return isOfflineMode(null);
    }

    public static boolean isValidNetSetting(Context context) {
        return !isOfflineMode(context);
    }

    /** Takes the offline mode that the settings now hold into the state every part reads. */
    public static void notifyOfflineModeChanged() {
        CommonStats.getInstance().put(KEY_OFFLINE_MODE,
                com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isOfflineMode());
    }

    public static boolean isOfflineMode(Context context) {
        Boolean offline = CommonStats.getInstance().get(KEY_OFFLINE_MODE, false);
        return offline != null && offline;
    }

    /** Mobile data that the system marks as metered and restricted in the background. */
    public static boolean isNetworkRestricted(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered()
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = SystemUtils.activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) { return isWifi(context); }

    /** Connected through the mobile network (not Wi-Fi). */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = SystemUtils.activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** One of TYPE_NONE, TYPE_2G, TYPE_3G, TYPE_4G, TYPE_5G and TYPE_WIFI. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = SystemUtils.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case android.telephony.TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                return TYPE_3G;
        }
    }

    public static int getNetworkState(Context context) { return getNetworkType(context); }

    /** "wifi", "2G", "3G", "4G", "5G", or "nonet". */
    public static String getNetType(Context context) {
        switch (getNetworkType(context)) {
            case TYPE_WIFI: return "wifi";
            case TYPE_2G: return "2G";
            case TYPE_3G: return "3G";
            case TYPE_4G: return "4G";
            case TYPE_5G: return "5G";
            default: return "nonet";
        }
    }

    /** The name of the mobile access point, or "wifi"; "" offline. */
    public static String getApnName(Context context) {
        NetworkInfo info = SystemUtils.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String extra = info.getExtraInfo();
        return extra == null ? "" : extra.toLowerCase(java.util.Locale.US);
    }

    /**
     * Whether the app may use the network it is on: traffic protection (the only-Wi-Fi switch)
     * keeps it off a mobile network.
     */
    public static boolean isTrafficAllowed(Context context) {
        return !(PreferenceManager2.getInstance().isOnlyWifi() && isNetworkAvailable(context) && !isWifi(context));
    }

    public static boolean isOffline(Context context) { return isOfflineMode(context); }

    /** Traffic protection keeps the app off the network it is on. */
    public static boolean isNetworkLimited(Context context) { return !isTrafficAllowed(context); }

    public static boolean isAvailableNetSetting(Context context) { return isValidNetSetting(context); }

    /**
     * The network state as a service, over the primary (fore process, key 1001) or the secondary
     * (support process, key 2008) channel. No caller of this build calls a method of either key yet.
     */
    public enum Channel {
        PRIMARY, SECONDARY;

        private final IpcCallback callback = new IpcCallback.Unserved("NetworkUtils." + name());

        public static Channel primary() {
            return PRIMARY;
        }

        public static Channel secondary() {
            return SECONDARY;
        }

        public IpcCallback asIpcCallback() {
            return callback;
        }
    }
}
