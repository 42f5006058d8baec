package talvarix.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;

import sdk.SdkMark;

/** The device's connection: whether there is one, of which kind, and the SIM operator. */
@SdkMark(code = 58)
public final class NetInterfaces {
    /** Kinds getNetworkType gives. */
    public static final int TYPE_NONE = 0, TYPE_WIFI = 1, TYPE_MOBILE = 2;

    /** One network interface's address. */
    @SdkMark(code = 58)
    public static final class NetInterface {
        public final String name;
        public final String ip;
        /** The address itself, whose family (IPv4 or IPv6) reports read; null when not given. */
        public final InetAddress address;

        public NetInterface(String name, String ip) {
            this(name, ip, null);
        }

        public NetInterface(String name, String ip, InetAddress address) {
            this.name = name;
            this.ip = ip;
            this.address = address;
        }
    }

    private NetInterfaces() {
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo active(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getNetworkType(Context context) {
        return isWifiConnected(context) ? TYPE_WIFI : isNetworkAvailable(context) ? TYPE_MOBILE : TYPE_NONE;
    }

    /** The SIM operator's code (MCC+MNC), or "" when there is none. */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Throwable t) {
            return "";
        }
    }
}
