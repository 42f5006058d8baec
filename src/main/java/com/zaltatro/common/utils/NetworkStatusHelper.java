package com.zaltatro.common.utils;

import android.content.Context;

/** The network state and the offline-mode prompt, as the network checks read them. */
public final class NetworkStatusHelper {

    private NetworkStatusHelper() {
    }

    /** One of NetworkUtils' TYPE_ values. */
    public static int getNetworkState(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /** The offline prompt only concerns a user who switched offline mode on. */
    public static boolean isOfflinePromptDisabled(Context context) {
        return !NetworkUtils.isOfflineMode(context);
    }
}
