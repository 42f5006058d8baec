package com.zaltatro.common.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts and keeps the time of the last one.
 */
public class LaunchTracker {
    private static final String PREFS = "launch_tracker";

    public static void onLaunch() {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("launch_count", prefs.getInt("launch_count", 0) + 1)
                .putLong("last_launch_time", System.currentTimeMillis())
                .apply();
    }
}
