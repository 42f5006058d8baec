package com.zaltatro.android.listen.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the listen reports of finished songs (report info, global id, playlist id, time played,
 * song hash) until they are sent.
 */
public class ListenReporter {

    private static final List<String[]> PENDING = new ArrayList<String[]>();

    public static void report(String reportInfo, String globalId, int specialId, long playDuration, String songHash) {
        if (songHash == null || playDuration <= 0) {
            return;
        }
        synchronized (PENDING) {
            PENDING.add(new String[]{reportInfo, globalId, String.valueOf(specialId),
                    String.valueOf(playDuration), songHash});
        }
    }

    /** The reports waiting to be sent; the list is emptied. */
    public static List<String[]> drain() {
        synchronized (PENDING) {
            List<String[]> out = new ArrayList<String[]>(PENDING);
            PENDING.clear();
            return out;
        }
    }
}
