package com.zaltatro.common.service.message;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** Hands the statistics tasks that screens raise to the statistics reporter, which queues and sends them. */
public class TaskDispatcher {

    public static boolean dispatch(StatisticsEvent task) {
        return StatisticsReporter.report(task);
    }

    public static boolean post(StatisticsEvent task) {
        return dispatch(task);
    }

    public static boolean submit(StatisticsEvent task) {
        return dispatch(task);
    }
}
