package com.zaltatro.common.network.state;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;

/** The app's network state for the fee checks: connected, and whether it is the preferred one. */
public class NetworkState {
    public static boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }

    /** Wi-Fi: the network on which fee queries and high qualities need no traffic check. */
    public static boolean isPreferredNetwork() {
        return NetworkUtils.isWifi(KGCommonApplication.getContext());
    }
}
