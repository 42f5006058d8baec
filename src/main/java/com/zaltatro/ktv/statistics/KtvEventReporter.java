package com.zaltatro.ktv.statistics;

import android.content.Context;

/** The karaoke part's statistics reporter, set up when the part starts: it reports through EventTracker. */
public final class KtvEventReporter {

    private KtvEventReporter() {
    }

    public static void init(Context context) {
        EventTracker.init(context);
    }
}
