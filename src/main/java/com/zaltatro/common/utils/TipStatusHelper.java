package com.zaltatro.common.utils;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Keeps the tips' states (TipStatus) in the preferences. */
public class TipStatusHelper {

    public static void setEnabled(String status, boolean enabled) {
        PreferenceManager2.getInstance().putBoolean(status, enabled);
    }

}
