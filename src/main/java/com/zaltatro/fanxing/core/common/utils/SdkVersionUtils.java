package com.zaltatro.fanxing.core.common.utils;

import android.os.Build;

/** The Android versions that the live part's code branches on. */
public class SdkVersionUtils {

    /** Android 2.3 (Gingerbread) or later. */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
