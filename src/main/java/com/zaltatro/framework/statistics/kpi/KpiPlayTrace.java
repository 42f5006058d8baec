package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The play trace (the songs played since the last report), reported after each play record.
 */
public class KpiPlayTrace extends StatisticsEvent {
    public KpiPlayTrace(Context context) {
        super(context, KpiEvents.PLAY_TRACE);
    }
}
