package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The KPI report of one MV play: whether it played online or from a local file, whether it played
 * long (30 s or more), whether it came offline, and the page and banner it was opened from (-1 for
 * none).
 */
public class GoHotConfig extends StatisticsEvent {
    public GoHotConfig(Context context, int online, int local, int playedLong, int offline, int pageEntry, int bannerEntry) {
        super(context, 0);
        put("online", online);
        put("local", local);
        put("long_play", playedLong);
        put("offline", offline);
        put("page_entry", pageEntry);
        put("banner_entry", bannerEntry);
    }
}
