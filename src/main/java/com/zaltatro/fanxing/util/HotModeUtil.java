/*
 * Keeps a preference-backed hot-mode flag and an in-memory active flag. isHotModeEnabled re-reads
 * the stored flag and also requires a remote switch, device support and online status.
 * resetHotMode clears both flags unless hotModeLocked is set, and getHotModeTag reports only the
 * active flag.
 */
package com.zaltatro.fanxing.util;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DisplayUtils;

public class HotModeUtil {
    private static boolean hotModeEnabled;
    private static boolean hotModeActive;
    private static boolean hotModeLocked;

    public static void onHotModeEvent(int event) {
    }

    public static void resetHotMode(int source) {
        if (!hotModeLocked && hotModeEnabled) {
            hotModeEnabled = false;
            PreferenceStore.setHotModeEnabled(false);
        }
        if (!hotModeLocked && hotModeActive) {
            hotModeActive = false;
        }
    }

    public static boolean isHotModeEnabled() {
        // The stored flag is re-read on every call, so changes saved elsewhere are seen. Only that
        // flag is cached, never the combined result.
        hotModeEnabled = PreferenceStore.isHotModeEnabled();
        return hotModeEnabled && MiniConfigManager.getInstance().getBoolean(ConfigKeys.LiveKeys.HOT_MODE_SWITCH) && DisplayUtils.isDeviceSupported() && EnvManager.isOnline();
    }

    public static String getHotModeTag() {
        return hotModeActive ? "hm1" : "hm0";
    }
}
