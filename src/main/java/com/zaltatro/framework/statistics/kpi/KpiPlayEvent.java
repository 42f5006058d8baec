package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.util.UUID;

/**
 * A play KPI of the given kind (svar1); the flag (svar2) tells whether it came on its own.
 */
public class KpiPlayEvent extends StatisticsEvent {
    public KpiPlayEvent(Context context, int kind, boolean auto) {
        super(context, KpiEvents.PLAY);
        setSvar1(String.valueOf(kind));
        setSvar2(auto ? "1" : "0");
    }

    /** A new id for a play session, which the settings keep. */
    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
