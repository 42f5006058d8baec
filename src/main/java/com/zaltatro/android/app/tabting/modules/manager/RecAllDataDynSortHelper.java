/*
 * Keeps one process-wide order of feed modules as QueueItems and cuts that order into pages of
 * module requests. init seeds the order from a fixed table, records which enabled, unlocked
 * modules exist, and derives the page size from config. buildQueue reconciles the in-memory order
 * with the order persisted through RecAllDataCacheHelper, either restoring it, reverting it or
 * rotating in a new default head, and then returns the first page via buildPage and buildPageFrom.
 * applyState stores each loaded page in a QueueCache and, for normal-play pages, rebuilds
 * sortedItems from the returned queue; onTrackSelected moves the module the user reached to the
 * front and saves the active ones on a background thread. sortedItems, needResort and scanIndex
 * are shared mutable state; apart from singleton creation and the volatile sortFlagLoaded, this
 * class uses no locking around them.
 */
package com.zaltatro.android.app.tabting.modules.manager;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueCache;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton; every caller shares the same order, cache and flags.
 */
public class RecAllDataDynSortHelper {
    /**
     * Read from config key UJ in init; a negative value turns the helper off, otherwise it is
     * passed to isSortedTimeout in buildQueue.
     */
    private int sortTimeoutConfig;
    /**
     * Index in the raw queue of the last module consumed; -1 means nothing consumed, and buildPage
     * treats any value <= -1 as normal play from sortedItems.
     */
    private int scanIndex = -1;

    /**
     * Created on the first applyState call, so updateTrackCache and buildPageFrom must handle it
     * being null before any page has loaded.
     */
    private QueueCache queueCache;

    /**
     * Seed table whose order becomes the initial sortedItems and feeds fullKeys, unlockedItems and
     * allItems.
     */
    private QueueItem[] defaultItems;
    /**
     * Module used as the rotated head; init picks the second qualifying unlocked entry, and
     * setTurnExposedHead picks it again on each rotation.
     */
    private QueueItem defaultItem;

    /**
     * Current module order, with index 0 as the highest priority; applyState, onTrackSelected,
     * recoverLatestData, setTurnExposedHead and applyPinnedFirst all mutate it in place or replace
     * it.
     */
    private List<QueueItem> sortedItems;
    /**
     * Keyed by cache key in seed order; holds enabled, unlocked modules (minus the pinned one when
     * pinning is on), and setTurnExposedHead removes those already exposed.
     */
    private LinkedHashMap<String, QueueItem> unlockedItems;
    /**
     * Filled with the same entries as unlockedItems in init but never pruned, so
     * findFirstAvailable can fall back to it after unlockedItems empties.
     */
    private LinkedHashMap<String, QueueItem> allItems;

    /**
     * Set when buildQueue rotates in a new head; onTrackSelected then skips its early return and
     * requests a scan, and scheduleScan does nothing until this is cleared.
     */
    public boolean needResort;
    //后台任务未完成前，避免重复触发
    public boolean scanScheduled;

    /**
     * Modules per page as computed in init, never below 4.
     */
    private int pageSize;
    /**
     * Config key UK, falling back to 8 when the configured value is not positive.
     */
    private int maxPerPage;
    /**
     * Full keys of every seeded item; recoverLatestData drops persisted items whose full key is
     * not in this set.
     */
    private HashSet<String> fullKeys;
    /**
     * Volatile because the background task in onTrackSelected writes it while the caller thread
     * also reads and writes it.
     */
    private volatile boolean sortFlagLoaded;
    private boolean enabled = true;
    /**
     * When true, the pinned module is kept at index 0 by applyPinnedFirst and is never placed in
     * unlockedItems.
     */
    private boolean pinEnabled = true;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * helper.
     */
    private static volatile RecAllDataDynSortHelper instance;

    private RecAllDataDynSortHelper() {
        init();
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both saw null from each building one.
     */
    public static RecAllDataDynSortHelper getInstance() {
        if (instance == null) {
            synchronized (RecAllDataDynSortHelper.class) {
                if (instance == null) {
                    instance = new RecAllDataDynSortHelper();
                }
            }
        }
        return instance;
    }


    public int getPageSize() {
        return pageSize;
    }


    /**
     * Counts distinct enabled keys not yet in historyFlags and spreads them evenly over the fewest
     * pages of at most maxPerPage; with a null or empty map or queue it returns pageSize
     * unchanged.
     */
    public int computePageSize(List<QueueItem> queueItems, HashMap<String, Boolean> historyFlags) {
        int defaultSize = pageSize;
        if (historyFlags != null && historyFlags.size() > 0 && queueItems != null && queueItems.size() > 0) {
            // Works on a copy, so the iterator removals below never touch the caller's list.
            List<QueueItem> itemList = new ArrayList<>(queueItems);
            HashMap<String, Boolean> maxMap = new HashMap<>();

            Iterator<QueueItem> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                QueueItem item = iterator.next();
                // Disabled modules and empty keys are skipped, so they neither shrink nor add to
                // the count.
                if (TabConfig.ModuleConfig.isEnabled(item.getKey()) && !TextUtils.isEmpty(item.getKey())) {
                    if (historyFlags.containsKey(item.getKey())) {
                        iterator.remove();
                    } else {
                        maxMap.put(item.getKey(), false);
                    }
                }
            }
            // Only when at least one unseen module remains; otherwise the default pageSize stands.
            if (maxMap.size() > 0) {
                //剩余module平均分页后的每页数量
                double avg = maxMap.size() * 1.0 / Math.ceil(maxMap.size() * 1.0 / maxPerPage);
                // Example: 10 unseen keys with maxPerPage 8 gives ceil(10/8) = 2 pages and 5.0 per
                // page, so 5; 3 unseen keys give 1 page of 3, raised to the floor of 4.
                defaultSize = Math.max(4, (int) Math.ceil(avg));
            }
            maxMap.clear();
        }
        return defaultSize;
    }


    /**
     * Joins the label of each item with no separator, for debug logging; a null list yields the
     * literal text "null".
     */
    public static String formatList(List<QueueItem> indices) {
        if (indices != null && indices.size() >= 0) {
            return com.zaltatro.common.utils.CollectionUtils.join("",
                    indices, new com.zaltatro.common.utils.CollectionUtils.ElementFormatter() {

                        @Override
                        public Object format(Object object) {
                            return formatItem((QueueItem) object);
                        }

                        public Object formatItem(QueueItem item) {
                            return itemLabel(item);
                        }
                    });
        }
        return "null";
    }

    /**
     * Chooses a label by module key and, for keys "b" and "e", also by index; a null item or empty
     * key returns an empty string.
     */
    public static String itemLabel(QueueItem item) {
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            String resId = "";
            switch (item.getKey()) {
                case "a":
                    resId = "";
                    break;

                case "b":
                    if (item.getIndex() == 1 || item.getIndex() == 3) {
                        resId = "";
                    } else if (item.getIndex() == 2) {
                        resId = "";
                    } else {
                        resId = "";
                    }
                    break;
                case "e":
                    if (item.getIndex() == 1) {
                        resId = "";
                    } else if (item.getIndex() == 2) {
                        resId = "";
                    } else {
                        resId = "";
                    }
                    break;
                case "c":
                    resId = "";
                    break;
                case "d":
                    resId = "";
                    break;
                case "f":
                    resId = "";
                    break;
                case "g":
                    resId = "";
                    break;
                case "k":
                    resId = "";
                    break;
                case "j":
                    resId = "";
                    break;
                case "i":
                    resId = "";
                    break;
                case "l":
                    resId = "";
                    break;
                case "o":
                    resId = "";
                    break;
                case "n":
                    resId = "";
                    break;
                default:
                    resId = "";
                    break;

            }
            return resId;
        }
        return "";

    }


    /**
     * Builds an item through chained setters: maxCount becomes the index, change the active state
     * and deltaNumber the count.
     */
    public QueueItem createItem(String key, int maxCount, int change, int deltaNumber) {

        return new QueueItem().setKey(key).setIndex(maxCount).setActive(change).setCount(deltaNumber);
    }

    /**
     * Runs once from the private constructor; it reads UserPrefs and ConfigManager, so their state
     * at first getInstance fixes defaultItem, enabled, maxPerPage and pageSize.
     */
    private void init() {
        unlockedItems = new LinkedHashMap<>();
        allItems = new LinkedHashMap<>();
        defaultItems = new QueueItem[]{
                createItem("", 1, 0, 1), //0
                createItem("", 1, 0, 1),//1
                createItem("", 1, 0, 1).addFlags(4, 16),//2
                createItem("", 1, 0, 1),//3
                createItem("", 1, 0, 1),//4
                createItem("", 1, 0, 1),//5
                createItem("", 1, 0, 1),//6
                createItem("", 1, 0, 1),//7
                createItem("", 1, 0, 1),//8
                createItem("", 1, 0, 1),//9
                createItem("", 1, 0, 1).addFlags(4),//10
                createItem("", 1, 0, 1),//11
                createItem("", 2, 0, 2),//12
                createItem("", 2, 0, 2),//13
                createItem("", 2, 0, 1),//14
                createItem("", 1, 0, 1).addFlags(1, 2, 4),//15
                createItem("", 2, 0, 1),//16
                createItem("", 1, 0, 1),//17
        };
        // The initial order is exactly the seed table order, before any persisted order is
        // applied.
        sortedItems = new ArrayList<>();
        scanIndex = -1;
        fullKeys = new HashSet<>();
        // Collects the distinct enabled module keys used only for the page size below, then is
        // cleared.
        HashSet<String> catchCounter = new HashSet<>();
        for (int i = 0; i < defaultItems.length; i++) {
            sortedItems.add(defaultItems[i]);
            fullKeys.add(defaultItems[i].getFullKey());
            //筛选已开启的module
            if (TabConfig.ModuleConfig.isEnabled(defaultItems[i].getKey())) {
                if (!catchCounter.contains(defaultItems[i].getKey())) {
                    catchCounter.add(defaultItems[i].getKey());
                }
                // Only items without the lock flag qualify; when two items share a cache key, the
                // first one in the table wins.
                if (!defaultItems[i].hasLockFlag() && !unlockedItems.containsKey(defaultItems[i].getCacheKey())) {
                    String key = defaultItems[i].getCacheKey();
                    String moduleKey = defaultItems[i].getKey();
                    // With pinning on, the pinned module is left out of unlockedItems and
                    // allItems, so it never becomes a rotated head.
                    boolean choice = pinEnabled && TextUtils.equals(moduleKey, "");
                    if (!choice) {
                        // The map is empty for the first qualifying item, so defaultItem becomes
                        // the second one; e.g. if seed rows 0 and 1 qualify, row 1 is chosen,
                        // unless it has the cache flag and no valid user is logged in, in which
                        // case the next qualifying row is tried.
                        if (unlockedItems.size() > 0 && defaultItem == null) {
                            //绑定缓存的module在没登录时不做默认module
                            if (!defaultItems[i].hasCacheFlag() || UserPrefs.hasValidUser()) {
                                defaultItem = defaultItems[i];
                            }
                        }
                        unlockedItems.put(key, defaultItems[i]);
                        allItems.put(key, defaultItems[i]);
                    }
                }
            }
        }
        sortTimeoutConfig = ConfigManager.getInstance().getIntConfig(ConfigKeys.UJ);
        // Any negative config value disables sorting; zero or above keeps it on.
        enabled = sortTimeoutConfig >= 0;
        //每页的最大值，默认8
        maxPerPage = ConfigManager.getInstance().getIntConfig(ConfigKeys.UK);
        maxPerPage = maxPerPage > 0 ? maxPerPage : 8;

        int size = catchCounter.size();
        // Example: 14 enabled keys with maxPerPage 8 gives ceil(14/8) = 2 pages and 7.0 per page,
        // so pageSize 7; 20 keys give 3 pages and 6.67, rounded up to 7.
        double defaultSize = size * 1.0 / Math.ceil(size * 1.0 / maxPerPage);
        pageSize = (int) Math.ceil(defaultSize);
        // Small module sets still get pages of at least 4.
        pageSize = Math.max(4, pageSize);
        if (DebugLog.enabled) {
            DebugLog.log("RecAllDataDynSortHelper_Req", "" + size + "" + pageSize);

        }

        catchCounter.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Does nothing until applyState has created the cache.
     */
    public void updateTrackCache(int index, List<TabModel> tracks) {
        if (queueCache != null) {
            queueCache.updateTracks(index, tracks);
        }
    }

    /**
     * Records a loaded page and, when the state came from normal play, rebuilds sortedItems from
     * the queue that page used; a null list, state or queue is ignored.
     */
    public void applyState(PlayQueueState state, List<TabModel> dataList) {
        if (dataList == null || state == null || state.currentQueue == null) {
            return;
        }
        if (queueCache == null) {
            queueCache = new QueueCache();
        }
        // retryCount serves as the page index in the cache.
        int pageIndex = state.retryCount;
        List<QueueItem> rawQueue = state.currentQueue;
        // autoPlay is set by buildPageFrom only for normal play; the cache is cleared only for
        // page 1 or below, while sortedItems is always rebuilt from this queue.
        if (state.autoPlay) {
            if (state.retryCount <= 1) {
                queueCache.clear();
            }
            sortedItems = new ArrayList<>();
        }
        queueCache.addPage(pageIndex, rawQueue, dataList, state.requestQueue);

        List<TabModel> formatTracks = queueCache.getTracks(pageIndex);

        if (formatTracks != null) {
            // Each loader gets its position in the formatted tracks as its sort order.
            for (int i = 0; i < formatTracks.size(); i++) {
                TabModel tabModel = formatTracks.get(i);
                if (tabModel != null && tabModel.getLoader() != null && !TextUtils.isEmpty(tabModel.getLoader().getKey())) {
                    tabModel.getLoader().setSortOrder(i);
                }

            }
        }

        if (rawQueue != null) {
            HashMap<String, Integer> temp = new HashMap<>();
            // Each keyed entry records its queue position and how often its key has appeared so
            // far; e.g. keys [x, y, x] get weights 1, 1, 2 and pages 0, 1, 2.
            for (int i = 0; i < rawQueue.size(); i++) {
                QueueItem item = rawQueue.get(i);
                if (item == null || TextUtils.isEmpty(item.getKey())) {
                    continue;
                }
                int weight = 1;
                if (temp.containsKey(item.getKey())) {
                    //同一个module重复出现时权重+1
                    weight = temp.get(item.getKey());
                    weight++;
                }
                temp.put(item.getKey(), weight);
                item.setPage(i).setWeight(weight);

                // Null and keyless entries were skipped above, so the rebuilt order holds only
                // keyed modules, each added through copyItem and resetDefaults.
                if (state.autoPlay) {

                    QueueItem info = item.copyItem();
                    info.resetDefaults();
                    sortedItems.add(info);
                }
            }
            temp.clear();
        }
        // The rebuild may have moved the pinned module, so it is put back at the head.
        if (state.autoPlay) {
            applyPinnedFirst(sortedItems);
        }
    }

    //滚动到的module移到排序首位
    public void onTrackSelected(TabModel tabModel) {
        // Needs the helper to be enabled and a loader on the model; locked modules never move.
        if (isEnabled() && tabModel != null && tabModel.getLoader() != null) {
            QueueItem changeIte = tabModel.getLoader();
            if (changeIte.hasLockFlag()) {
                return;
            }
            // The first selection in the process queues saveSortedFlag and a scan-all flag in the
            // background; the flag is set true at once so later calls skip this, and the task may
            // set it back to false from saveSortedFlag's result, which lets a later call try
            // again.
            if (!sortFlagLoaded) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        sortFlagLoaded = RecAllDataCacheHelper.saveSortedFlag();
                        RecAllDataCacheHelper.setScanAllFlag();
                    }
                });
            }
            sortFlagLoaded = true;
            if (sortedItems.size() <= 0) {
                return;
            }
            // Returns early when the module is already active at the head and no resort is
            // pending.
            QueueItem firstItem = sortedItems.get(0);
            if (firstItem != null && firstItem.equals(changeIte) && firstItem.isActive()
                    && changeIte.isActive() && !needResort) {
                return;
            }

            // needResort is captured before clearing so the background task still knows whether
            // the rotation wants a scan.
            boolean doScanJob = needResort;
            needResort = false;
            QueueItem target = null;
            // Only the first equal entry is taken; both it and the selected loader are marked
            // active.
            Iterator<QueueItem> iterator = sortedItems.iterator();
            while (iterator.hasNext()) {
                QueueItem emptyItem = iterator.next();
                if (changeIte.equals(emptyItem)) {
                    emptyItem.setActive(1);
                    changeIte.setActive(1);
                    iterator.remove();
                    target = emptyItem;
                    break;
                }
            }
            // No matching entry means nothing to reorder.
            if (target == null || TextUtils.isEmpty(target.getKey())) {
                return;
            }
            sortedItems.add(0, target);
            // Only active entries are saved, in their new order; e.g. selecting C in [A(active),
            // B, C] gives [C, A, B] and saves [C, A].
            List<QueueItem> activeItems = new ArrayList<>();
            for (int i = 0; i < sortedItems.size(); i++) {
                if (sortedItems.get(i).isActive()) {
                    activeItems.add(sortedItems.get(i));
                }

            }
            if (activeItems.size() > 0) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        RecAllDataCacheHelper.saveSortedData(activeItems);
                        if (doScanJob) {
                            RecAllDataCacheHelper.setScanAllFlag();
                        }
                    }
                });
            }

            // Moving the target may have displaced the pinned module, so it is restored to index
            // 0.
            applyPinnedFirst(sortedItems);
        }
    }


    /**
     * Rotates a default head: drops modules already in the stored exposed list from unlockedItems,
     * takes the first remaining one, falling back to findFirstAvailable, marks it inactive, moves
     * it to the front of sortedItems and saves the updated exposed list.
     */
    private void setTurnExposedHead() {
        List<QueueItem> items = RecAllDataCacheHelper.getTurnExposedList();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                QueueItem turnItem = items.get(i);
                if (turnItem == null || TextUtils.isEmpty(turnItem.getKey())) {
                    continue;
                }
                String key = turnItem.getCacheKey();
                // Removed modules stay out of unlockedItems for the life of the process, so each
                // rotation picks a module not yet exposed.
                if (unlockedItems.containsKey(key)) {
                    unlockedItems.remove(key);
                }
            }
            defaultItem = null;
            if (unlockedItems.size() > 0) {
                for (Map.Entry<String, QueueItem> entry : unlockedItems.entrySet()) {
                    // A module bound to the cache flag is skipped while no valid user is logged
                    // in.
                    if (entry.getValue().hasCacheFlag() && !UserPrefs.hasValidUser()) {
                        continue;
                    }
                    defaultItem = entry.getValue();
                    break;
                }
            } else {
                // Once every unlocked module has been exposed, the stored list is emptied, so only
                // the head chosen below is saved.
                items.clear();
            }
            if (defaultItem == null) {
                defaultItem = findFirstAvailable();
            }
            if (defaultItem != null) {
                // Reset to inactive so onTrackSelected treats it as unvisited and persists it once
                // the user reaches it.
                defaultItem.setActive(0);
            }
        } else {
            // With no stored list, the first available module starts a new list; defaultItem is
            // not changed here, so the head placed below is whatever defaultItem already holds,
            // such as the one chosen in init.
            items = new ArrayList<>();
            QueueItem def = findFirstAvailable();
            if (def != null) {
                def.setActive(0);
                items.add(def);
            }
        }
        if (defaultItem != null) {
            // Avoids storing the head twice when it is already in the exposed list.
            if (!items.contains(defaultItem)) {
                items.add(defaultItem);
            }
            // Removes the first equal entry before reinserting at index 0, so the head appears
            // once in sortedItems.
            Iterator<QueueItem> iterator = sortedItems.iterator();
            while (iterator.hasNext()) {
                QueueItem item = iterator.next();
                if (item != null && item.equals(defaultItem)) {
                    iterator.remove();
                    break;
                }
            }
            sortedItems.add(0, defaultItem);
        }
        RecAllDataCacheHelper.saveTurnExposedList(items);
    }

    /**
     * Returns the first entry in seed order with an enabled, non-empty key, skipping cache-flag
     * modules while no valid user is logged in; returns null when none qualify.
     */
    private QueueItem findFirstAvailable() {
        if (allItems != null && allItems.size() > 0) {
            for (Map.Entry<String, QueueItem> entry : allItems.entrySet()) {
                QueueItem item = entry.getValue();
                if (item != null && !TextUtils.isEmpty(item.getKey()) && TabConfig.ModuleConfig.isEnabled(item.getKey())) {
                    if (item.hasCacheFlag() && !UserPrefs.hasValidUser()) {
                        continue;
                    }
                    return item;
                }
            }
        }
        return null;
    }

    private void recoverLatestData() {
        //取出缓存的排序数据，移到列表前面
        List<QueueItem> keepList = RecAllDataCacheHelper.getSortedData();
        // Each stored item is first removed from sortedItems by equality, so it is never listed
        // twice; items whose full key was not seeded are dropped from keepList and not re-added.
        // Example: [A, B, C, D] with stored [C, A] becomes [C, A, B, D].
        if (keepList != null) {
            Iterator<QueueItem> iterator = keepList.iterator();
            while (iterator.hasNext()) {
                QueueItem item = iterator.next();
                if (item == null) {
                    continue;
                }
                sortedItems.remove(item);
                if (!fullKeys.contains(item.getFullKey())) {
                    iterator.remove();
                }
            }
            sortedItems.addAll(0, keepList);
        }
    }

    /**
     * True only when both lists are non-null, the same size and equal element by element;
     * buildQueue uses it to see whether restoring the stored order changed nothing.
     */
    private boolean isSameOrder(List<QueueItem> old) {
        if (old == null || sortedItems == null || old.size() != sortedItems.size()) {
            return false;
        }
        for (int i = 0; i < sortedItems.size(); i++) {
            QueueItem newItem = sortedItems.get(i);
            QueueItem oldItem = old.get(i);
            if (newItem == null || oldItem == null || !newItem.equals(oldItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reconciles sortedItems with the persisted state, then builds the first page; retryCount is
     * passed on as the entrance type.
     */
    public PlayQueueState buildQueue(int retryCount) {
        if (isEnabled()) {
            // Both checks run before updateSortedInterval and advanceLoopScan are called.
            boolean sortedTimeout = RecAllDataCacheHelper.isSortedTimeout(sortTimeoutConfig);
            RecAllDataCacheHelper.updateSortedInterval();
            boolean multiDaySkipped = RecAllDataCacheHelper.isLoopExposureDue(3);
            RecAllDataCacheHelper.advanceLoopScan();

            // On timeout, the stored order is restored over a snapshot; if a rotation is due and
            // the restore changed nothing, a new head is rotated in, otherwise the snapshot order
            // is put back and loop data cleared, and the stored order is discarded either way.
            if (sortedTimeout) {
                logDebug("");
                List<QueueItem> resortList = new ArrayList<>(sortedItems);
                recoverLatestData();
                if (multiDaySkipped && isSameOrder(resortList)) {
                    logDebug("3天但没有滚动浏览过“全部”且当前为默认排序");
                    needResort = true;
                    setTurnExposedHead();
                } else {
                    sortedItems.clear();
                    sortedItems.addAll(resortList);
                    RecAllDataCacheHelper.clearLoopData();
                }
                RecAllDataCacheHelper.clearSortedData();
                RecAllDataCacheHelper.clearSortedDate();
                // When no rotation happened, the interval and loop scan are advanced a second
                // time.
                if (!needResort) {
                    RecAllDataCacheHelper.updateSortedInterval();
                    RecAllDataCacheHelper.advanceLoopScan();
                }
            } else {
                logDebug("不重置默认排序");
                List<QueueItem> old = new ArrayList<>(sortedItems);
                // Without a timeout, the restored order is kept, and a rotation happens only when
                // it is due and the restore left the order unchanged.
                recoverLatestData();
                if (multiDaySkipped && isSameOrder(old)) {
                    needResort = true;
                    setTurnExposedHead();
                }
            }
            // Restoring or rotating may have displaced the pinned module, so it is put back at
            // index 0.
            applyPinnedFirst(sortedItems);
        } else {
            // When disabled, all persisted sort data is wiped and sortedItems stays as it is.
            clearAll();
        }
        // requestSize 1 caps the page at min(1, pageSize) = 1 new module.
        PlayQueueState state = buildPage(1, 1, retryCount);
        return state;
    }

    public void clearAll() {
        RecAllDataCacheHelper.clearSortedData();
        RecAllDataCacheHelper.clearSortedDate();
        RecAllDataCacheHelper.clearLoopData();
    }

    public void scheduleScan() {
        // Returns when isOnlyEnabled reports true, while a resort is pending, or when a scan is
        // already queued.
        if (TabConfig.ModuleConfig.isOnlyEnabled("")) {
            return;
        }
        if (needResort) {
            return;
        }
        if (scanScheduled) {
            return;
        }
        // This class only ever sets the flag to true; it is public, so callers are the ones that
        // reset it.
        scanScheduled = true;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RecAllDataCacheHelper.setScanAllFlag();
            }
        });
    }

    public final static void logDebug(String msg) {
        if (DebugLog.enabled) {
            DebugLog.log("RecAllDataDynSortHelper", msg);
        }


    }

    /**
     * buildPage starts the next page just after this index.
     */
    public void setScanIndex(int index) {
        this.scanIndex = index;
    }

    public int getScanIndex() {
        return scanIndex;
    }

    /**
     * Continues from scanIndex; with scanIndex at -1 this is a normal-play build from sortedItems.
     */
    public PlayQueueState buildPage(int requestSize, int pageIndex, int entranceType) {
        return buildPageFrom(requestSize, pageIndex, entranceType, scanIndex);
    }

    /**
     * Walks the chosen queue from currentIndex + 1, collecting up to the page limit of new module
     * keys plus any repeats of keys already taken, and records where it stopped.
     */
    public PlayQueueState buildPageFrom(int requestSize, int pageIndex, int entranceType, int currentIndex) {
        PlayQueueState state = new PlayQueueState();
        List<QueueItem> requestList = new ArrayList<>();
        List<QueueItem> historyList = new ArrayList<>();
        List<QueueItem> sourceContainer = new ArrayList<>();
        List<QueueItem> rawQueue = new ArrayList<>();
        // Normal play always uses sortedItems with an empty flag map and marks the state autoPlay,
        // which applyState later uses to rebuild the order.
        boolean normalPlay = currentIndex <= -1;
        HashMap<String, Boolean> queueFlags = null;
        if (normalPlay) {
            rawQueue.addAll(sortedItems);
            queueFlags = new HashMap<>();
        } else if (entranceType == 5 || entranceType == 2) {
            //优先使用该页缓存的队列
            if (queueCache != null && queueCache.getQueueItems(pageIndex) != null) {
                rawQueue.addAll(queueCache.getQueueItems(pageIndex));
                HashMap<String, Boolean> tempQueueFlags = queueCache.getFlags(pageIndex);
                queueFlags = new HashMap<>();
                if (tempQueueFlags != null) {
                    queueFlags.putAll(tempQueueFlags);
                }
            } else {
                rawQueue.addAll(sortedItems);
                queueFlags = new HashMap<>();
            }
        } else if (entranceType == 7 || entranceType == 8 || entranceType == 6) {
            rawQueue.addAll(sortedItems);
            queueFlags = new HashMap<>();
        }

        int desiredCount = pageSize;
        // A non-positive requestSize asks for the computed size; otherwise the limit is
        // min(requestSize, pageSize).
        if (requestSize <= 0) {
            desiredCount = computePageSize(rawQueue, queueFlags);
            requestSize = desiredCount;
        }
        int fromIndex = Math.max(0, currentIndex + 1);
        int selected = 0;//统计当前已经选中的数量
        for (int i = fromIndex; i < rawQueue.size(); i++) {
            QueueItem item = rawQueue.get(i);

            if (!TabConfig.ModuleConfig.isEnabled(item.getKey())) {
                continue;
            }
            // Example with limit 4 and keys [A, B, A, C, D, E, F]: A, B, C and D are requested,
            // the second A only joins sourceContainer, and E stops the loop with currentIndex left
            // at D.
            if (selected < Math.min(requestSize, desiredCount)) {

                if (!queueFlags.containsKey(item.getKey())) {
                    queueFlags.put(item.getKey(), false);
                    requestList.add(item);
                    selected++;
                }
                sourceContainer.add(item);
            } else {
                //本页已满，遇到新的module就停止
                if (!queueFlags.containsKey(item.getKey())) {
                    break;
                }
                sourceContainer.add(item);
            }
            // Disabled entries are skipped before this line, so they never move the stop position.
            currentIndex = i;
        }
        //判断后面是否还有数据
        for (int i = currentIndex + 1; i < rawQueue.size(); i++) {
            QueueItem item = rawQueue.get(i);
            if (TabConfig.ModuleConfig.isEnabled(item.getKey())) {
                historyList.add(item);
            }
        }
        // Also last when the scan consumed the final entry of the queue.
        boolean isLastPage = historyList.isEmpty() || (currentIndex == rawQueue.size() - 1);
        // turnIndex is the stop position, which callers can feed back as the next start index.
        state.setTurnIndex(currentIndex).setRequestQueue(requestList)
                .setHistoryQueue(sourceContainer).setCurrentQueue(rawQueue)
                .setAutoPlay(normalPlay).setShuffle(isLastPage);
        if (DebugLog.enabled) {

            if (normalPlay) {
                List<QueueItem> printSourceLogList = new ArrayList<>(rawQueue);
                Iterator<QueueItem> iterator = printSourceLogList.iterator();
                while (iterator.hasNext()) {
                    QueueItem item = iterator.next();
                    if (item == null || TextUtils.isEmpty(item.getKey())
                            || !TabConfig.ModuleConfig.isEnabled(item.getKey())) {
                        iterator.remove();
                    }
                }
                // pageIndex is adjusted only for the log text.
                if (entranceType == 2) {
                    if (normalPlay) {
                        pageIndex = pageIndex + 1;
                    }
                } else if (entranceType == 8 || entranceType == 7 || entranceType == 5 || entranceType == 6) {
                    pageIndex = 1;
                }
                DebugLog.verbose("RecAllDataDynSortHelper_Req", "" + pageIndex + "页\n该页排序是 ---> " + RecAllDataDynSortHelper.formatList(printSourceLogList) + "\n");
            }
            DebugLog.verbose("RecAllDataDynSortHelper_Req", "" + RecAllDataDynSortHelper.formatList(requestList) + "\n");
        }

        return state;
    }

    /*将钉死在首位的module提前*/
    private void applyPinnedFirst(List<QueueItem> items) {
        // Moves the first keyed item that TabtingListAdapter.hasState matches to index 0, leaving
        // all others in place; the list is changed in place, and nothing happens when pinning is
        // off or the list has no items.
        if (!pinEnabled || !CollectionUtils.hasItems(items)) {
            return;
        }
        Iterator<QueueItem> iterator = items.iterator();
        QueueItem target = null;
        while (iterator.hasNext()) {
            QueueItem item = iterator.next();
            if (item != null && !TextUtils.isEmpty(item.getKey())) {
                if (TabtingListAdapter.hasState(item, "")) {
                    iterator.remove();
                    target = item;
                    break;
                }
            }
        }
        if (target != null) {
            items.add(0, target);
        }
    }
}
