package com.zaltatro.common.business.parental;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * Whether the parental pattern (a password guarding the young mode) may be offered on this build.
 * It is on unless turned off in the settings.
 */
public class ParentalPatternSwitch {
    static final String KEY = "parental_pattern_available";

    public static boolean isAvailable() {
        return PreferenceManager2.getInstance().getBoolean(KEY, true);
    }

    public static void setAvailable(boolean available) {
        PreferenceManager2.getInstance().putBoolean(KEY, available);
    }
}
