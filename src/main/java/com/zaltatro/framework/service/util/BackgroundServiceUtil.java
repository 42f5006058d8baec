package com.zaltatro.framework.service.util;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Hands work of the screens to the background side of the app: statistics traces. */
public class BackgroundServiceUtil {

    /** Sends one trace event (an EasyTraceTask or any other StatisticsEvent) to the reporter. */
    public static void trace(StatisticsEvent event) {
        if (event != null) {
            StatisticsReporter.report(event);
        }
    }

    /** Traces one item (an EasyTraceEvent) as it is. */
    public static void trace(StatisticsItem item) {
        trace(new EasyTraceTask(item));
    }

    /** Traces one item (an EasyTraceEvent) with its source (fo). */
    public static void trace(StatisticsItem item, String source) {
        EasyTraceTask task = new EasyTraceTask(item);
        task.setFo(source);
        trace(task);
    }
}
