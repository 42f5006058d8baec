package com.zaltatro.fanxing.core.common.util;

import android.os.Build;

/**
 * What the running system offers to the live player's storage code: whether it can tell a
 * removable external storage (Android 2.3 on) and whether it has an app cache folder on the
 * external storage (Android 2.2 on).
 */
public class FlowZoneUtils {

    public static boolean supportsRemovableCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean supportsExternalCache() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
