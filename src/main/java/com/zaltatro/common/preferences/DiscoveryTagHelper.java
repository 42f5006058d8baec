package com.zaltatro.common.preferences;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The app's main preference store seen from PreferenceStore: flags such as the start guide are
 * kept in both, so that either answers the same.
 */
public class DiscoveryTagHelper {

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager2.getInstance().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceManager2.getInstance().putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        PreferenceManager2.getInstance().putInt(key, value);
    }
}
