package com.zaltatro.android.report;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Reports that a recommended item came into view, once per id and process. */
public class ExposureReporter {

    private static final ExposureReporter INSTANCE = new ExposureReporter();

    private final java.util.Set<Integer> reported = new java.util.HashSet<>();

    public static ExposureReporter a() {
        return INSTANCE;
    }

    /** Reports the entry unless its id was reported already; true when it was reported now. */
    public synchronized boolean a(ExposureRecord.Entry entry) {
        if (entry == null || !reported.add(entry.id)) {
            return false;
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYLIST_RECOMMEND_EXPOSE)
                .setSvar1(entry.name).setFo(String.valueOf(entry.id)).setSty(entry.extra));
        return true;
    }
}
