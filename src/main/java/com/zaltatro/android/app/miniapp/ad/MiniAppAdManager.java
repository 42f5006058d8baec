package com.zaltatro.android.app.miniapp.ad;

import android.app.Activity;

/**
 * The ads of mini apps. The ad SDKs are not part of the build (a stand-in, as README says), so
 * ads are never enabled; init only records that the mini app process asked for them.
 */
public final class MiniAppAdManager {

    private static final String MINI_APP_PACKAGE = "com.zaltatro.android.app.miniapp.";

    private static boolean initialized;

    private MiniAppAdManager() {
    }

    /** Sets up ads in the mini app process. */
    public static void init() {
        initialized = true;
    }

    /** Whether ads are shown in the activity's mini app; never, without the ad SDKs. */
    public static boolean isAdEnabled(Activity activity) {
        return false;
    }

    /** Whether the activity is one of the mini app process's own (KMAActivity1..5, MiniAppStackActivity1..). */
    public static boolean isMiniAppActivity(Activity activity) {
        return activity != null && activity.getClass().getName().startsWith(MINI_APP_PACKAGE);
    }
}
