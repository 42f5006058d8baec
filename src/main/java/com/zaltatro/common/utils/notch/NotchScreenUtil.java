package com.zaltatro.common.utils.notch;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Whether the screen has a notch, on systems older than Android 9 that have no cutout API (from
 * Android 9 on, callers read the window's cutout through DisplayUtils.getDisplayCutout). A notch
 * makes the status bar taller than the standard 24dp to clear it.
 */
public final class NotchScreenUtil {

    private static final float STANDARD_STATUS_BAR_DP = 24f;

    private static final NotchScreenUtil INSTANCE = new NotchScreenUtil();

    private NotchScreenUtil() {
    }

    public static NotchScreenUtil getInstance() {
        return INSTANCE;
    }

    public boolean hasNotch() {
        return DisplayUtils.getStatusBarHeight() > DisplayUtils.dip2px(STANDARD_STATUS_BAR_DP);
    }
}
