package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports the rows of a list the first time they are seen. ListExposureHandler hands each stop of
 * the list to collectExposedSongs (arg1 the first visible row, arg2 the visible count, obj the
 * list's adapter), which appends the key of each row not reported before and sends the comma list
 * as svar1 of the subclass's trace key.
 */
public abstract class AbstractExposureListener extends ListExposureHandler {
    protected final StringBuilder exposureBuilder = new StringBuilder();
    /** The keys already reported; a row is reported once per listener. */
    protected final Set<Object> exposedKeys = new HashSet<>();

    public abstract EasyTraceEvent getTraceKey();

    /** The key a row is reported under; null leaves the row out. */
    public abstract Object getItemKey(Object item);

    /** Appends a row's entry (the adapter position without headers); returns whether anything was appended. */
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
    protected boolean handleExposureMessage(Message msg) {
        return collectExposedSongs(msg);
    }

    protected boolean collectExposedSongs(Message message) {
        if (!(message.obj instanceof ListAdapter)) {
            return false;
        }
        ListAdapter adapter = (ListAdapter) message.obj;
        int headers = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getHeadersCount() : 0;
        exposureBuilder.delete(0, exposureBuilder.length());
        for (int i = message.arg1; i < message.arg1 + message.arg2 && i < adapter.getCount(); i++) {
            Object key = getItemKey(adapter.getItem(i));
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
