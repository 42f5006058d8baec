package com.zaltatro.common.network.status;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;

/**
 * Whether the device is on a network now.
 */
public class NetworkStatus {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }
}
