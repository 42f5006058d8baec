package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The play rate (how much of the songs were played), reported after each play record.
 */
public class KpiPlayRate extends StatisticsEvent {
    public KpiPlayRate(Context context) {
        super(context, KpiEvents.PLAY_RATE);
    }
}
