package com.zaltatro.android.app.tabting.recommend.stat;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports how a load of the new-song tab ended, once per load (reset starts a new one): the list
 * it was for, whether the app refreshed by itself (1) or the user did (2), and the load type
 * (1 a first load, -1 a load over songs already shown, 0 a failure); reportCount adds the number
 * of songs (or the server's code) the load brought.
 */
public final class RecommendReporter {

    private static boolean reported;

    private RecommendReporter() {
    }

    /** A new load starts; its end reports again. */
    public static synchronized void reset() {
        reported = false;
    }

    /** The list a load is for: its source and its tag, "" for the tab's own list. */
    public static String buildKey(String source, String tag) {
        return (source == null ? "" : source) + "/" + (tag == null ? "" : tag);
    }

    public static void report(String key, int refreshMode, int loadType) {
        send(key, refreshMode, loadType, null);
    }

    public static void reportResult(int refreshMode, int loadType) {
        send(buildKey("", ""), refreshMode, loadType, null);
    }

    public static void reportCount(int count, int refreshMode, int loadType) {
        send(buildKey("", ""), refreshMode, loadType, String.valueOf(count));
    }

    private static void send(String key, int refreshMode, int loadType, String count) {
        synchronized (RecommendReporter.class) {
            if (reported) {
                return;
            }
            reported = true;
        }
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.NEW_SONG_LOAD_RESULT)
                .setFo(key)
                .setSvar1(String.valueOf(refreshMode))
                .setIvar2(String.valueOf(loadType));
        if (count != null) {
            task.setSvar2(count);
        }
        StatisticsReporter.report(task);
    }
}
