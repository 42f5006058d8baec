package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * A trace task of one event with no page context, such as the settings the app started with.
 */
public class TraceEventTask extends EasyTraceTask {
    public TraceEventTask(StatisticsItem item) {
        super(item);
    }
}
