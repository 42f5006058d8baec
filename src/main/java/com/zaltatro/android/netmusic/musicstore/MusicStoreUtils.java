package com.zaltatro.android.netmusic.musicstore;

import android.content.Context;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * The checks that the online screens make before they reach the network or act for the user.
 * The check... methods tell the user why they fail (no network, offline mode, not logged in);
 * the is... methods only answer. The other names are the same checks under the names that
 * their callers use.
 */
public final class MusicStoreUtils {

    private MusicStoreUtils() {
    }

    /** True when the network is connected and the app is not in offline mode; says why not. */
    public static boolean checkNetwork(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, text(context, R.string.album_page_no_network));
            return false;
        }
        if (NetworkUtils.isOfflineMode(context)) {
            ToastUtils.show(context, text(context, R.string.album_page_offline_mode));
            return false;
        }
        return true;
    }

    /** True when the network may be used now; shows nothing. */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.checkNetwork(context);
    }

    /** True when someone is logged in; else asks the user to log in. */
    public static boolean checkLogin(Context context) {
        if (CurrentUserIdProvider.getUserId() > 0) {
            return true;
        }
        ToastUtils.show(context, text(context, R.string.album_page_login_first));
        return false;
    }

    /** A stream that the page can't play: tells the user. */
    public static void onStreamPlayFailed(Context context) {
        ToastUtils.show(context, text(context, R.string.album_page_stream_play_failed));
    }

    private static String text(Context context, int id) {
        Context c = context != null ? context : com.zaltatro.common.utils.SystemUtils.getApplicationContext();
        return c == null ? null : c.getString(id);
    }

    public static boolean checkAvailable(Context context) { return checkNetwork(context); }
    public static boolean checkEnabled(Context context) { return checkNetwork(context); }
    public static boolean checkOnline(Context context) { return checkNetwork(context); }
    public static boolean checkNetworkAvailable(Context context) { return checkNetwork(context); }
    public static boolean checkAccess(Context context) { return checkNetwork(context); }
    public static boolean checkCanOperate(Context context) { return checkNetwork(context); }
    public static boolean checkPlayable(Context context) { return checkNetwork(context); }
    public static boolean canLoad(Context context) { return checkNetwork(context); }
    public static boolean canProceed(Context context) { return checkNetwork(context); }
    public static boolean canOperate(Context context) { return checkNetwork(context); }
    public static boolean isActionAllowed(Context context) { return checkNetwork(context); }

    public static boolean isAvailable(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkUsable(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkReady(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }
    public static boolean isOnline(Context context) { return isNetworkAvailable(context); }
    public static boolean isOnlineAvailable(Context context) { return isNetworkAvailable(context); }
    public static boolean isMusicStoreAvailable(Context context) { return isNetworkAvailable(context); }
    public static boolean isStoreAvailable(Context context) { return isNetworkAvailable(context); }

    public static boolean isLoggedIn(Context context) { return checkLogin(context); }
}
