package com.zaltatro.android.netmusic.discovery.report;

import android.text.TextUtils;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the titles of the web pages shown: each distinct title is reported once a run, up to
 * MAX_TITLES titles, so that the pages people open (and the error pages they meet) can be counted.
 */
public class TitleReporter {
    private static final int MAX_TITLES = 200;
    private static final TitleReporter INSTANCE = new TitleReporter();

    private final Set<String> reported = new HashSet<>();

    public static TitleReporter getInstance() {
        return INSTANCE;
    }

    public void reportTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        synchronized (reported) {
            if (reported.size() >= MAX_TITLES || !reported.add(title)) {
                return;
            }
        }
        StatisticsEvent event = new StatisticsEvent();
        event.put("type", "web_title");
        event.put("title", title);
        StatisticsReporter.report(event);
    }
}
