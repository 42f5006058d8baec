package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** Statistics of playing a radio channel: where the play started, and the path its songs are counted under. */
public class RadioPlayTrace {

    /** Reports the play of the channel named channelName, started from the page at sourcePath. */
    public static void traceSource(String channelName, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.CLICK_RADIO);
        task.setSvar1(channelName);
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }

    /** The songs the channel plays next are counted under path (the play source that is kept until the next one). */
    public static void tracePath(String channelName, String path) {
        PlaySourceTracker.setSource(path);
    }
}
