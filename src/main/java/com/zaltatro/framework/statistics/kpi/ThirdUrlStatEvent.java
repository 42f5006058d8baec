package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * An action (svar1) on a link that opens a third party's page.
 */
public class ThirdUrlStatEvent extends StatisticsEvent {
    public ThirdUrlStatEvent(Context context, int action) {
        super(context, KpiEvents.THIRD_URL);
        setSvar1(String.valueOf(action));
    }
}
