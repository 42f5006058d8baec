package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** A KPI report of one event type with its result code (0 for success). */
public class KpiCodeEvent extends StatisticsEvent {
    public KpiCodeEvent(int type, int code) {
        super(type, code);
    }
}
