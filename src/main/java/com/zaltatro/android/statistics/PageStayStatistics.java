package com.zaltatro.android.statistics;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * Reports how long a page stayed in front: the page's id, when it came to the front and for how
 * long (ms), as the page-stay-time event.
 */
public final class PageStayStatistics {
    private PageStayStatistics() {
    }

    public static void report(Context context, int pageId, long startTime, long duration) {
        StatisticsReporter.report(new StatisticsEvent(context, StatisticsKeys.PAGE_STAY_TIME)
                .setSpt(String.valueOf(duration))
                .setSvar1(String.valueOf(pageId))
                .setSvar2(String.valueOf(startTime)));
    }
}
