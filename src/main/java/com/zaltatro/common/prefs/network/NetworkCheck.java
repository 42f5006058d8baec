package com.zaltatro.common.prefs.network;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;

/**
 * Whether the app may use the network now.
 */
public class NetworkCheck {

    public static boolean isAvailable() {
        return KGCommonApplication.getContext() != null
                && NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }

    public static boolean isNetworkAvailable() {
        return isAvailable();
    }
}
