package com.zaltatro.android.app.eq.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.SystemUtils;

/**
 * One-time prompts of the sound-effect pages (the car-EQ offer, the chord tip ...), one bit each.
 * A flag is set until its prompt has been shown and cleared; the cleared bits are kept.
 */
public final class EqFlags {

    private static final String PREFS = "eq_settings";
    private static final String KEY_CLEARED = "eq_flags_cleared";

    private EqFlags() {
    }

    public static boolean isFlagSet(int flag) {
        return (prefs().getInt(KEY_CLEARED, 0) & flag) == 0;
    }

    public static synchronized void clearFlag(int flag) {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(KEY_CLEARED, prefs.getInt(KEY_CLEARED, 0) | flag).apply();
    }

    private static SharedPreferences prefs() {
        return SystemUtils.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
