package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * A visit of the page with the given page id (svar1).
 */
public class KpiPageEvent extends StatisticsEvent {
    public KpiPageEvent(Context context, String pageId) {
        super(context, KpiEvents.PAGE);
        setSvar1(pageId);
    }
}
