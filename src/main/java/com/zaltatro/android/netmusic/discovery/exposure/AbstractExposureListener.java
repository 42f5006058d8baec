package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports the rows of a list the first time they are seen. Each time the list comes to rest, a
 * message carries the first visible adapter position (arg1), the visible count (arg2) and the list
 * (obj) to collectExposedSongs, which appends the key of each row not reported before and sends
 * the comma list as svar1 of the subclass's trace key.
 */
public abstract class AbstractExposureListener implements AbsListView.OnScrollListener {
    protected final StringBuilder exposureBuilder = new StringBuilder();
    /** The keys already reported; a row is reported once per listener. */
    protected final Set<Object> exposedKeys = new HashSet<>();
    private int firstVisibleItem;
    private int visibleItemCount;
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return collectExposedSongs(msg);
        }
    });

    public abstract EasyTraceEvent getTraceKey();

    /** The key a row is reported under; null leaves the row out. */
    public abstract Object getItemKey(Object item);

    /** Appends a row's entry; returns whether anything was appended. */
    protected abstract boolean appendItem(StringBuilder sb, int position, Object item);

    protected void removeTrailingComma(StringBuilder builder) {
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
    }

    /** Lets a subclass add to the event before it is sent. */
    protected StatisticsEvent wrapEvent(StatisticsEvent event) {
        return event;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            handler.obtainMessage(1, firstVisibleItem, visibleItemCount, view).sendToTarget();
        }
    }

    protected boolean collectExposedSongs(Message message) {
        AbsListView view = (AbsListView) message.obj;
        int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
        exposureBuilder.delete(0, exposureBuilder.length());
        for (int i = message.arg1; i < message.arg1 + message.arg2 && i < view.getCount(); i++) {
            Object key = getItemKey(view.getItemAtPosition(i));
            if (key != null && !exposedKeys.contains(key) && appendItem(exposureBuilder, i - headers, key)) {
                exposedKeys.add(key);
            }
        }
        removeTrailingComma(exposureBuilder);
        if (exposureBuilder.length() > 0) {
            BackgroundServiceUtil.trace(wrapEvent(new StatisticsEvent(KGCommonApplication.getContext(), getTraceKey())
                    .setSvar1(exposureBuilder.toString())));
        }
        return true;
    }
}
