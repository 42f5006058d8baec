/*
 * Callback for play queue progress: generic events with an extra object, requested tracks with
 * their PlayQueueState, loaded tracks, and refreshes carrying a load count with new and old
 * page-keyed track maps.
 */
package com.zaltatro.android.app.tabting.x.queue.listener;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 播放队列回调
 */
public interface QueueCallback {
    void notifyEvent(String event, Object extra);

    void onTracksRequested(List<TabModel> newQueue, PlayQueueState queueState);

    void onTracksLoaded(List<TabModel> list);

    void onQueueRefreshed(int loadCount, LinkedHashMap<Integer, List<TabModel>> newQueue, LinkedHashMap<Integer, List<TabModel>> oldQueue);
}
