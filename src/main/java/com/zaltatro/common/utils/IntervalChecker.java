package com.zaltatro.common.utils;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Spaces out checks by key: mark(key, true) records a check done now; mark(key, false) makes it due again. */
public class IntervalChecker {

    public static void mark(String key, boolean done) {
        PreferenceManager2.getInstance().putLong(key, done ? System.currentTimeMillis() : 0L);
    }
}
