package com.zaltatro.common.statistics;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;

/**
 * Reports the KPI and statistics tasks (each a StatisticsEvent) through StatisticsReporter; the
 * names are the ones the callers use.
 */
public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /** Uploads what is queued now. */
    public void flush() {
        FlowZoneUtils.getInstance().upload();
    }

    public static boolean report(StatisticsEvent event) {
        return StatisticsReporter.report(event);
    }

    public static boolean onEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean submit(StatisticsEvent event) {
        return report(event);
    }

    public static boolean send(StatisticsEvent event) {
        return report(event);
    }

    public static boolean record(StatisticsEvent event) {
        return report(event);
    }

    public static boolean post(StatisticsEvent event) {
        return report(event);
    }

    public static boolean postEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean track(StatisticsEvent event) {
        return report(event);
    }

    public static boolean sendTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean dispatch(StatisticsEvent event) {
        return report(event);
    }

    public static boolean submitNow(StatisticsEvent event) {
        return StatisticsReporter.reportNow(event);
    }

    public static boolean sendNow(StatisticsEvent event) {
        return StatisticsReporter.reportNow(event);
    }
}
