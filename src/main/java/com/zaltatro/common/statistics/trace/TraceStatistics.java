package com.zaltatro.common.statistics.trace;

import com.zaltatro.common.statistics.report.StatisticsReporter;

/**
 * Reports one trace event by its item: it is queued through StatisticsReporter like every other
 * trace.
 */
public class TraceStatistics {
    public static boolean onEvent(StatisticsItem item) {
        return StatisticsReporter.report(item);
    }
}
