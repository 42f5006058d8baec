package com.zaltatro.ktv.statistics;

import android.content.Context;

/** The karaoke part's statistics reporter, set up when the part starts: it reports through EventTracker. */
public final class KtvEventReporter {

    private KtvEventReporter() {
    }

    public static void init(Context context) {
        EventTracker.init(context);
    }

    /** Makes sure the reporter is set up with the context before a page's events are reported. */
    public static void report(Context context) {
        init(context);
    }
}
