package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The count of plays, reported when the app asks for it.
 */
public class KpiPlayCount extends StatisticsEvent {
    public KpiPlayCount(Context context) {
        super(context, KpiEvents.PLAY_COUNT);
    }
}
