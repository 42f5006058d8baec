/*
 * Per-page cache for a paged queue: three maps keyed by page number hold each page's queue items,
 * track models and string flags. addPage fills all three at once, updateTracks later swaps loaded
 * tracks in place, and the getters hand back the stored objects themselves, so callers that edit
 * them edit the cache. clear empties the maps but keeps the same map instances.
 */
package com.zaltatro.android.app.tabting.x.queue.data;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.feed.model.TabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class QueueCache {
    /**
     * Insertion-ordered, so iterating it yields pages in the order they were first added, not
     * sorted by page number.
     */
    public LinkedHashMap<Integer, List<QueueItem>> queueItems;//队列项存储
    public HashMap<Integer, List<TabModel>> trackMap;//歌曲数据项缓存
    public HashMap<Integer, HashMap<String, Boolean>> flagMap;//标志项存储

    public QueueCache() {
        if (queueItems == null) {
            queueItems = new LinkedHashMap<>();
        }
        if (trackMap == null) {
            trackMap = new HashMap<>();
        }
        if (flagMap == null) {
            flagMap = new HashMap<>();
        }
    }

    public void clear() {
        if (queueItems != null) {
            queueItems.clear();
        }
        if (trackMap != null) {
            trackMap.clear();
        }
        if (flagMap != null) {
            flagMap.clear();
        }

    }

    /**
     * Queue items are first-write-wins per page, while tracks accumulate: with page 1 already
     * holding 3 tracks, adding 2 more leaves 5 tracks and the original items. newTrackList must
     * not be null, since it is passed to addAll.
     */
    public void addPage(int page, List<QueueItem> newQueueItems, List<TabModel> newTrackList, List<QueueItem> flagList) {
        //队列项 如果已经存在则略过
        if (queueItems != null && !queueItems.containsKey(page)) {
            queueItems.put(page, newQueueItems);
        }

        // A fresh list is built on each call, so the caller's newTrackList is copied rather than
        // stored.
        List<TabModel> currentTrackList = new ArrayList<>();

        if (trackMap.containsKey(page) && trackMap.get(page) != null) {
            currentTrackList.addAll(trackMap.get(page));
        }
        currentTrackList.addAll(newTrackList);
        trackMap.put(page, currentTrackList);

        //标志
        if (flagList != null) {
            // Each non-null flag item with a non-empty key is recorded as true for this page; a
            // null list, null items and empty keys are skipped.
            for (int i = 0; i < flagList.size(); i++) {
                QueueItem flagItem = flagList.get(i);
                if (flagItem != null) {
                    if (!TextUtils.isEmpty(flagItem.getKey())) {
                        putFlag(page, flagItem.getKey(), true);
                    }
                }
            }
        }
    }

    /**
     * Replaces, position by position, each cached track that has a loader and passes
     * TabtingListAdapter.isStateE with the first new track whose loader equals it by key, index
     * and count. The page list keeps its size, and new tracks with no match are dropped. Nothing
     * happens for an empty or null new list or a page not yet cached.
     */
    public void updateTracks(int page, List<TabModel> newTrackList) {
        if (newTrackList != null && newTrackList.size() > 0) {
            if (trackMap != null && trackMap.size() > 0) {//取得歌曲存在缓存中的<页面-歌曲>映射下key
                if (!trackMap.containsKey(page)) return;
                List<TabModel> currentTrackList = trackMap.get(page);
                if (currentTrackList != null && currentTrackList.size() > 0) {//取得当前的歌曲数据
                    for (int i = 0; i < currentTrackList.size(); i++) {
                        TabModel cacheTrack = currentTrackList.get(i);
                        if (cacheTrack != null && cacheTrack.getLoader() != null && TabtingListAdapter.isStateE(cacheTrack)) {
                            QueueItem targetItem = cacheTrack.getLoader();
                            //假如新取得的歌曲数据集合不为空
                            if (newTrackList.size() > 0) {
                                for (int j = 0; j < newTrackList.size(); j++) {
                                    TabModel refreshedTrack = newTrackList.get(j);
                                    if (refreshedTrack != null && refreshedTrack.getLoader() != null && targetItem.equals(refreshedTrack.getLoader())) {
                                        //覆盖item
                                        currentTrackList.set(i, refreshedTrack);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public List<TabModel> getTracks(int page) {
        if (trackMap != null) {
            return trackMap.get(page);
        }
        return null;
    }

    public List<QueueItem> getQueueItems(int page) {
        if (queueItems != null) {
            if (queueItems.containsKey(page) && queueItems.get(page) != null) {
                return queueItems.get(page);
            }
        }
        return null;
    }

    /**
     * Unlike getTracks, a missing page gets an empty flag map created and stored, so this getter
     * adds an entry and does not return null while flagMap exists.
     */
    public HashMap<String, Boolean> getFlags(int page) {
        HashMap<String, Boolean> flagItems = null;
        if (flagMap != null) {
            flagItems = flagMap.get(page);
            if (flagItems == null) {
                flagItems = new HashMap<>();
                flagMap.put(page, flagItems);
            }
        }
        return flagItems;
    }

    /**
     * Writing a key that already exists overwrites its value.
     */
    public void putFlag(int page, String key, boolean value) {
        if (flagMap != null) {
            HashMap<String, Boolean> flagItems = flagMap.get(page);
            if (flagItems == null) {
                flagItems = new HashMap<>();
            }
            flagItems.put(key, value);
            flagMap.put(page, flagItems);
        }
    }
}
