package com.zaltatro.android.netmusic.discovery.dailybills.widget;

import android.app.Activity;

import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;

/** The date changed: a new daily recommendation list is out, and its entry shows the "new" mark again. */
public class DailyBillDateHelper {

    public static void onDateChanged(Activity activity) {
        if (activity == null) {
            return;
        }
        DailyBillsPreference.getInstance().setShowNewIcon(true);
    }
}
