package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The playback state, reported when the app asks for it.
 */
public class KpiPlaybackState extends StatisticsEvent {
    public KpiPlaybackState(Context context) {
        super(context, KpiEvents.PLAYBACK_STATE);
    }
}
