package com.zaltatro.common.environment;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Settings kept across starts under numeric keys, like CommonStats' keys but saved. */
public class CommonSettings {
    private static final CommonSettings INSTANCE = new CommonSettings();

    public static CommonSettings getInstance() {
        return INSTANCE;
    }

    public void putBoolean(int key, boolean value) {
        PreferenceManager2.getInstance().putBoolean("common_setting_" + key, value);
    }
}
