/* Stand-in for part of the bundled ad SDK (its public ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in an error. */
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.pi.CustomLandingPageListener;

/** The SDK-wide settings the app gives: the page that opens ad landing pages. */
public class GlobalSetting {
    private static volatile CustomLandingPageListener customLandingPageListener;

    private GlobalSetting() {
    }

    public static void setCustomLandingPageListener(CustomLandingPageListener listener) {
        customLandingPageListener = listener;
    }
}
