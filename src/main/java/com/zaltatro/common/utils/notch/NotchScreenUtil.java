package com.zaltatro.common.utils.notch;

import android.os.Build;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Whether the screen has a notch, on systems older than Android 9 that have no cutout API (from
 * Android 9 on, callers read the window's cutout through DisplayUtils.getDisplayCutout). A notch
 * makes the status bar taller than the standard 24dp (25dp before Android 6) to clear it.
 */
public final class NotchScreenUtil {

    private static final float STANDARD_STATUS_BAR_DP = 24f;

    private static final float PRE_M_STANDARD_STATUS_BAR_DP = 25f;

    private static final NotchScreenUtil INSTANCE = new NotchScreenUtil();

    private NotchScreenUtil() {
    }

    public static NotchScreenUtil getInstance() {
        return INSTANCE;
    }

    public boolean hasNotch() {
        float standardDp = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? PRE_M_STANDARD_STATUS_BAR_DP : STANDARD_STATUS_BAR_DP;
        return DisplayUtils.getStatusBarHeight() > DisplayUtils.dip2px(standardDp);
    }
}
