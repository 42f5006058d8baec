package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * Reports KPI tasks through StatisticsReporter, under the names the callers use.
 */
public class KpiReporter {
    public static boolean report(StatisticsEvent task) {
        return StatisticsReporter.report(task);
    }

    public static boolean submit(StatisticsEvent task) {
        return report(task);
    }

    public static boolean reportEvent(StatisticsEvent task) {
        return report(task);
    }

    public static boolean postEvent(StatisticsEvent task) {
        return report(task);
    }

    public static boolean execute(StatisticsEvent task) {
        return report(task);
    }

    public static boolean attach(StatisticsEvent task) {
        return report(task);
    }
}
