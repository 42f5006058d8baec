package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports the rows of a chart list that the user has seen: each time the list comes to rest, the
 * rows in view that were not reported yet go out as one exposure event (their positions from 1),
 * with the page's source and the chart issue shown (the extra). The report is sent from the
 * looper given, else from the main thread.
 */
public class ScrollStatisticsListener implements AbsListView.OnScrollListener, AdProcessReleasable {

    private final EasyTraceEvent event;
    private final Adapter adapter;
    private final Set<Integer> reported = new HashSet<>();
    private Handler handler;
    private String source;
    private String extra;
    private int firstVisible;
    private int visibleCount;
    private boolean released;

    public ScrollStatisticsListener(EasyTraceEvent event, Adapter adapter) {
        this.event = event;
        this.adapter = adapter;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** What the rows belong to (the chart issue shown); a new one reports the rows again. */
    public void setExtra(String extra) {
        this.extra = extra;
        reported.clear();
    }

    public void setTitle(String title) {
        setExtra(title);
    }

    public void setLooper(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            reportVisible(view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    private void reportVisible(int headers) {
        if (released || adapter == null) {
            return;
        }
        final StringBuilder positions = new StringBuilder();
        for (int i = 0; i < visibleCount; i++) {
            int position = firstVisible + i - headers;
            if (position < 0 || position >= adapter.getCount() || !reported.add(position)) {
                continue;
            }
            if (positions.length() > 0) {
                positions.append(',');
            }
            positions.append(position + 1);
        }
        if (positions.length() == 0) {
            return;
        }
        final String sentExtra = extra;
        final String sentSource = source;
        Runnable send = new Runnable() {
            @Override
            public void run() {
                EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), event);
                task.setSvar1(sentExtra == null ? "" : sentExtra);
                task.setSvar2(positions.toString());
                if (sentSource != null) {
                    task.setFo(sentSource);
                }
                StatisticsReporter.report(task);
            }
        };
        if (handler != null) {
            handler.post(send);
        } else {
            send.run();
        }
    }

    /** The page goes: nothing more is reported. */
    @Override
    public void release() {
        released = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
