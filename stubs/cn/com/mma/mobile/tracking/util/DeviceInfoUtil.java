package cn.com.mma.mobile.tracking.util;

import android.content.Context;

/**
 * Stand-in for the third-party ad monitoring SDK's device helper (cn.com.mma.mobile.tracking), which
 * can't be had: the facts of the app install that the app reads from it.
 */
public class DeviceInfoUtil {

    /** The package of the app that runs; "" without a context. */
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
