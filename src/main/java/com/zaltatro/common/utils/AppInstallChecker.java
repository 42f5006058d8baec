package com.zaltatro.common.utils;

import android.content.Context;

/**
 * Whether another app (WeChat, TIM...) is installed on the device.
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        return DisplayUtils.isInstalled(context, packageName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    public static boolean isAppNotInstalled(Context context, String packageName) {
        return !isInstalled(context, packageName);
    }
}
