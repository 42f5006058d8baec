package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * How many of the plays started succeeded, reported beside the playback state.
 */
public class KpiPlaySuccessState extends StatisticsEvent {
    public KpiPlaySuccessState(Context context) {
        super(context, KpiEvents.PLAY_SUCCESS_STATE);
    }
}
