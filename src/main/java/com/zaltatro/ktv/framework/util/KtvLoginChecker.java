package com.zaltatro.ktv.framework.util;

import android.content.Context;

import com.zaltatro.common.utils.NetworkUtils;

/** What the K-song parts check before a step that goes to the network. */
public final class KtvLoginChecker {

    private KtvLoginChecker() {
    }

    /** Whether the device is online. */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
