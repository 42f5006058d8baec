package com.zaltatro.android.netmusic.discovery.tracker;

import android.widget.AbsListView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports which rows of a playlist page the user saw: each time the list comes to rest, the
 * range of rows on screen ("first-last", 0-based) under the page's key, once per new range. The
 * list passes on its scroll callbacks; onScroll may leave rows out of the visible count (a footer).
 */
public class ScrollExposureTracker {
    private final String source;
    private String pageKey = "";
    private int firstVisible = -1;
    private int visibleCount;
    private int reportedFirst = -1;
    private int reportedLast = -1;

    public ScrollExposureTracker(String source) {
        this.source = source == null ? "" : source;
    }

    public void setPageKey(String pageKey) {
        String key = pageKey == null ? "" : pageKey;
        if (!key.equals(this.pageKey)) {
            reportedFirst = -1;
            reportedLast = -1;
        }
        this.pageKey = key;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = Math.max(0, Math.min(visibleItemCount, totalItemCount - firstVisibleItem));
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            report();
        }
    }

    void report() {
        if (firstVisible < 0 || visibleCount <= 0) {
            return;
        }
        int last = firstVisible + visibleCount - 1;
        if (firstVisible == reportedFirst && last == reportedLast) {
            return;
        }
        reportedFirst = firstVisible;
        reportedLast = last;
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(),
                EasyTraceEvent.EXPOSE_SCROLL_PLAYLIST, source)
                .setSvar1(pageKey)
                .setSvar2(firstVisible + "-" + last));
    }
}
