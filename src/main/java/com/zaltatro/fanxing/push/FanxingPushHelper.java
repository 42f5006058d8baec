package com.zaltatro.fanxing.push;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Whether the live-service pushes (followed anchors going live) are wanted; kept across starts. */
public class FanxingPushHelper {
    static final String KEY = "fx_push_enabled";

    public static void setPushEnabled(boolean enabled) {
        PreferenceManager2.getInstance().putBoolean(KEY, enabled);
    }
}
