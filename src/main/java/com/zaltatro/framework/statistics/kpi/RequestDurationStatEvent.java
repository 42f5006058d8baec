package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * How long a request waited for its answer, in milliseconds (svar1), from sending it to a
 * successful status code.
 */
public class RequestDurationStatEvent extends StatisticsEvent {
    public RequestDurationStatEvent(Context context, long durationMs) {
        super(context, KpiEvents.REQUEST_DURATION);
        setSvar1(String.valueOf(durationMs));
    }
}
