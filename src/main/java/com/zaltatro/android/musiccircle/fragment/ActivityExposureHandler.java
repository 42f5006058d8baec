/*
 * Reports which DynamicActivityEntity rows of a list have become visible, batching the newly seen
 * ids into one statistics event per exposure message. handleExposureMessage receives a Message
 * whose obj is the adapter, arg1 the first visible position counting headers, and arg2 the visible
 * count. It maps that window to adapter indices, skips ids it has already sent, and reports the
 * rest. setEntityId should be called before exposures arrive, because its value is written into
 * every event.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.text.TextUtils;
import android.os.Message;
import android.widget.ListAdapter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.BaseItemAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CollectionUtils;
import com.qq.e.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ActivityExposureHandler extends ListExposureHandler {
    private com.zaltatro.framework.statistics.easytrace.EasyTraceEvent eventType;
    /**
     * Ids are kept as decimal strings for the life of the handler, so an entity is reported at
     * most once however often it scrolls back into view.
     */
    private Set<String> reportedIds = new HashSet<>();
    private long entityId;

    public ActivityExposureHandler(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent eventType) {
        this.eventType = eventType;
    }

    public ActivityExposureHandler setEntityId(long entityId) {
        this.entityId = entityId;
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
        // Example: arg1 = 3 with one header and arg2 = 5 gives indices 2 to 6; arg1 = 0 with two
        // headers and arg2 = 4 gives a range ending at 2, of which only indices 0 and 1 are
        // scanned.
        int firstPosition = msg.arg1 - getHeaderCount(msg.obj);
        int length = firstPosition + msg.arg2;
        if (length < 1) {
            return false;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = Math.max(firstPosition, 0); i < length; i++) {
            Object object = null;
            // When both views of msg.obj resolve, the ListAdapter is used; indices past the
            // adapter's count are skipped rather than ending the loop.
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

            if (object == null || !(object instanceof DynamicActivityEntity)) {
                continue;
            }

            DynamicActivityEntity entity = (DynamicActivityEntity) object;
            if (reportedIds.contains(entity.getId() + "")) {
                continue;
            }
            ids.add(entity.getId() + "");
            // Recording the id inside the loop also keeps an entity that appears twice in one
            // window from entering the batch twice.
            reportedIds.add(entity.getId() + "");
        }
        if (!CollectionUtils.isEmpty(ids)) {
            String[] idArray = new String[ids.size()];
            ids.toArray(idArray);
            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), eventType);
            event.setAbsSvar5(entityId + "");
            event.setAbsSvar6(android.text.TextUtils.join(",", idArray));
            StatisticsReporter.report(event);
        }
        // True means the message was consumed, even when every visible id had already been
        // reported.
        return true;
    }
}
