package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * An action (svar1) on the "guess you like" recommendations.
 */
public class GuessStatEvent extends StatisticsEvent {
    public GuessStatEvent(Context context, int action) {
        super(context, KpiEvents.GUESS);
        setSvar1(String.valueOf(action));
    }
}
