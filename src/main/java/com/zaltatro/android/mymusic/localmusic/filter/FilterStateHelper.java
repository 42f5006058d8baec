package com.zaltatro.android.mymusic.localmusic.filter;

import android.content.Context;

import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** The local-music filter's state beside its chosen tags: turning the filter off, and counting the tags chosen. */
public class FilterStateHelper {

    /** With no tag chosen the filter is off: the local list shows all songs next time too. */
    public static void apply() {
        PreferenceManager2.getInstance().setSelectAllChecked(false);
    }

    /** Counts a chosen tag of the filter (1 language, 2 quality, 3 year, 4 rhythm, 5 genre). */
    public static void record(Context context, int filterId, String tag) {
        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.FILTER_CLICK)
                .setSvar1(String.valueOf(filterId)).setSvar2(tag));
    }
}
