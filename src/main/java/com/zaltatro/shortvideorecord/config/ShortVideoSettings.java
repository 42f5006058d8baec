package com.zaltatro.shortvideorecord.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The short-video module's switches and texts (e.g. "dk_cc_player_live_style"), kept among the
 * app's remote config under the same names and read again on every call, so that an update takes
 * effect without a restart. A key that is unset or unreadable gives the caller's default.
 */
public class ShortVideoSettings {

    private static volatile boolean initialized;

    /**
     * Loads the settings before the first read; with force set, they are read again from the
     * shipped values and the kept updates.
     */
    public static void init(Context context, boolean force) {
        if (force || !initialized) {
            initialized = true;
            if (force) {
                ConfigManager.getInstance().refreshCache();
            }
        }
    }

    public static String getString(String key, String defValue) {
        return ConfigManager.getInstance().getString(new ConfigKey(key), defValue);
    }

    public static int getInt(String key, int defValue) {
        return ConfigManager.getInstance().getInt(new ConfigKey(key), defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return ConfigManager.getInstance().getBoolean(new ConfigKey(key), defValue);
    }

    public static double getDouble(String key, double defValue) {
        String value = getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
