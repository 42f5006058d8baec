package talvarix.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import sdk.SdkMark;

/**
 * The connection facts the shark network layer asks about, read from Android's ConnectivityManager
 * with the SDK's application context (SdkEnv's).
 */
@SdkMark(code = 58)
public final class NetworkUtil {
    private NetworkUtil() {
    }

    private static Context context() {
        return SdkEnv.getAppContext();
    }

    private static ConnectivityManager manager() {
        Context context = context();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The active network, or null when there is none or it can't be read. */
    @SuppressWarnings("deprecation")
    public static NetworkInfo getNetworkInfo() {
        try {
            ConnectivityManager cm = manager();
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /** Wi-Fi is the active network but Android hasn't validated that it reaches the internet. */
    public static boolean isWifiBlocked() {
        try {
            ConnectivityManager cm = manager();
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Some cellular network is up, active or not. */
    public static boolean isMobileUp() {
        try {
            ConnectivityManager cm = manager();
            if (cm == null) {
                return false;
            }
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /** NetInterfaces' kind of the active network: none, Wi-Fi or mobile. */
    public static int getNetworkType(Context context) {
        return NetInterfaces.getNetworkType(context);
    }

    /** The network kind a request header carries (NetInterfaces.TYPE_*). */
    public static int getVersion(Context context) {
        return context == null ? NetInterfaces.TYPE_NONE : NetInterfaces.getNetworkType(context);
    }

    /** The active network's subtype (TelephonyManager.NETWORK_TYPE_* on mobile), 0 when none. */
    @SuppressWarnings("deprecation")
    public static int getFlag(Context context) {
        NetworkInfo info = getNetworkInfo();
        return info == null ? 0 : info.getSubtype();
    }
}
