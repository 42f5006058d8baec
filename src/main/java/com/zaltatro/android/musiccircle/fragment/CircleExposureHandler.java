/*
 * Reports which circles in a list have become visible, sending the ids not yet seen as one
 * comma-joined statistics event per exposure message. A row counts when it is a DynamicCircle or a
 * DynamicCircleItem wrapping one. The window comes from msg.arg1, the first visible position
 * including headers, minus the header count, and spans msg.arg2 rows. The chained setters store
 * optional svar2, ft and absSvar3 values, which are read only when an event is built. They must be
 * set before the rows they should label are exposed.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.BaseItemAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CollectionUtils;
import com.qq.e.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CircleExposureHandler extends ListExposureHandler {
    private com.zaltatro.framework.statistics.easytrace.EasyTraceEvent eventType;
    /**
     * Holds every circle id already sent, as strings, for as long as this handler lives.
     */
    private Set<String> reportedIds = new HashSet<>();
    private String fromTitle;
    private String absSvar3Value;
    private String svar2Value;

    /**
     * With a null eventType, handleExposureMessage returns false every time and nothing is
     * reported.
     */
    public CircleExposureHandler(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent eventType) {
        this.eventType = eventType;
    }

    public CircleExposureHandler setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
        return this;
    }

    public CircleExposureHandler setAbsSvar3Value(String absSvar3Value) {
        this.absSvar3Value = absSvar3Value;
        return this;
    }

    public CircleExposureHandler setSvar2Value(String svar2Value) {
        this.svar2Value = svar2Value;
        return this;
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        if (eventType == null) {
            return false;
        }
        ListAdapter adapter = unwrapAdapter(msg.obj);
        BaseItemAdapter baseItemAdapter = null;
        if (msg.obj != null && msg.obj instanceof BaseItemAdapter) {
            baseItemAdapter = (BaseItemAdapter) msg.obj;
        }
        if (adapter == null && baseItemAdapter == null) {
            return false;
        }
        // Example: arg1 = 4 with two headers and arg2 = 3 scans indices 2, 3 and 4; a negative
        // start is clamped to 0 in the loop.
        int firstPosition = msg.arg1 - getHeaderCount(msg.obj);
        int length = firstPosition + msg.arg2;
        if (length < 1) {
            return false;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = Math.max(firstPosition, 0); i < length; i++) {
            Object object = null;
            // A resolved ListAdapter takes precedence over the BaseItemAdapter cast; indices past
            // either count are skipped.
            if (adapter != null) {
                if (i >= adapter.getCount()) {
                    continue;
                }
                object = adapter.getItem(i);
            } else if (baseItemAdapter != null) {
                if (i >= baseItemAdapter.getItemCount()) {
                    continue;
                }
                object = baseItemAdapter.getItem(i);
            }

            if (object == null) {
                continue;
            }
            DynamicCircle circle;
            // Both row kinds are reduced to a DynamicCircle; a wrapper whose getCircle returns
            // null is skipped and leaves no id recorded.
            if (object instanceof DynamicCircleItem) {
                circle = ((DynamicCircleItem) object).getCircle();
            } else if (object instanceof DynamicCircle) {
                circle = (DynamicCircle) object;
            } else {
                continue;
            }
            // Adding to reportedIds in the same step keeps a circle that is shown twice in one
            // window from being batched twice.
            if (circle != null && !reportedIds.contains(circle.getId() + "")) {
                ids.add(circle.getId() + "");
                reportedIds.add(circle.getId() + "");
            }
        }
        if (!CollectionUtils.isEmpty(ids)) {
            String[] idArray = new String[ids.size()];
            ids.toArray(idArray);
            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), eventType);
            // Null or empty extras are left unset rather than sent as blank fields.
            if (!TextUtils.isEmpty(svar2Value)) {
                event.setSvar2(svar2Value);
            }
            if (!TextUtils.isEmpty(fromTitle)) {
                event.setFt(fromTitle);
            }
            if (!TextUtils.isEmpty(absSvar3Value)) {
                event.setAbsSvar3(absSvar3Value);
            }
            // Example: new ids 12 and 40 are sent as "12,40".
            event.setAbsSvar5(TextUtils.join(",", idArray));
            StatisticsReporter.report(event);
        }
        // True is returned even when all visible circles had already been reported.
        return true;
    }
}
