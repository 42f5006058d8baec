package com.zaltatro.common.network.c;

import android.content.Context;

import com.zaltatro.common.utils.NetworkUtils;

/** The network facts the network layer's statistics record. */
public final class FlowZoneUtils {

    private FlowZoneUtils() {
    }

    /** "wifi", "2G", "3G", "4G", "5G" or "nonet". */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetType(context);
    }
}
