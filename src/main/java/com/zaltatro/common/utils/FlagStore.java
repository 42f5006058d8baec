package com.zaltatro.common.utils;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Keeps the app's flags (FlagKeys) in its preferences, where every process reads them. */
public class FlagStore {

    public static void put(String key, boolean value) {
        PreferenceManager2.getInstance().putBoolean(key, value);
    }
}
