package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the recommended videos shown under one page path and reports them together: each
 * cacheItems call adds the videos of one shown page with that page's index, and flush sends what
 * was collected as one exposure event and starts over.
 */
public class PathCache {
    private final String path;
    private final List<String> entries = new ArrayList<>();

    public PathCache(String path) {
        this.path = path;
    }

    /** Adds the shown videos as "videoId:pageIndex:position"; a null item is skipped. */
    public synchronized void cacheItems(List<FanxingRoomItem> items, int pageIndex) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FanxingRoomItem item = items.get(i);
            if (item == null) {
                continue;
            }
            long id = item.getVideoId() != 0 ? item.getVideoId() : item.getId();
            entries.add(id + ":" + pageIndex + ":" + i);
        }
    }

    /** Reports the collected videos with the path, then clears them; nothing is sent when empty. */
    public synchronized void flush() {
        if (entries.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (String entry : entries) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(entry);
        }
        entries.clear();
        StatisticsEvent event = new StatisticsEvent(0);
        event.put("path", path == null ? "" : path);
        event.put("videos", ids.toString());
        StatisticsReporter.report(event);
    }
}
