package com.zaltatro.common.statistics.dispatch;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.util.List;

/**
 * Hands statistics events that were built ahead (e.g. a song's play trace) to the reporter.
 */
public class StatisticsDispatcher {
    private static final StatisticsDispatcher INSTANCE = new StatisticsDispatcher();

    public static StatisticsDispatcher getInstance() {
        return INSTANCE;
    }

    public boolean dispatch(StatisticsEvent event) {
        return StatisticsReporter.report(event);
    }

    /** Reports each event of the list; returns how many were taken. */
    public int dispatchAll(List<StatisticsEvent> events) {
        int count = 0;
        for (StatisticsEvent event : events) {
            if (dispatch(event)) {
                count++;
            }
        }
        return count;
    }
}
