package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Records which entries the main screen was shown for (the start intent, a file notification):
 * each action and data pair is recorded once per process.
 */
public class ExposureTracker {

    private static final Set<String> TRACKED = Collections.synchronizedSet(new HashSet<String>());

    /** Records the intent's entry; false when it was recorded before or there is none. */
    public boolean track(Activity activity, Intent intent) {
        if (activity == null || intent == null || intent.getAction() == null) {
            return false;
        }
        String key = intent.getAction() + "|" + intent.getDataString();
        return TRACKED.add(key);
    }
}
