package com.zaltatro.common.launcher;

import android.text.TextUtils;

/**
 * The home-screen entrances that the server's dynamic entries switch on: the extra data that came
 * with the latest one (DynamicEntryProtocol hands it on as it adds the entrance).
 */
public class LauncherEntrances {

    private static volatile String latestExtra = "";

    /** Keeps the extra data of an entrance that the server switched on; none reads as "". */
    public static void handleExtra(String extra) {
        latestExtra = TextUtils.isEmpty(extra) ? "" : extra;
    }
}
