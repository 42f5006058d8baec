/*
 * Keeps a user's song and singer blacklist in step between the server and the local trash-can
 * cache. One shared instance serves the process, and each request builds a fresh BlackListProtocol
 * with the current tid. fetchItems gathers every page of one type, and the add and remove methods
 * reduce an edit response to a boolean. syncAll downloads both types and replaces the cache,
 * letting concurrent callers wait for a single run. trySync checks login and network, uploads the
 * local cache while the stored translate flag is 0, and otherwise runs syncAll when the last sync
 * is older than the given duration or a sync is forced.
 */
package com.zaltatro.android.recommend.black;

import android.content.Context;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlackListManager {
    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully built
     * object.
     */
    private static volatile BlackListManager instance;

    /**
     * Sent as the KG-TID header on every request. Each getInstance call overwrites it, so all
     * holders see the tid of the latest call.
     */
    int tid = 19;
    /**
     * Zero-length array used only as the monitor for syncAll's wait and notifyAll.
     */
    private byte[] lock = new byte[0];
    /**
     * Set while a syncAll run is in progress. Callers arriving during that time wait instead of
     * starting a second run.
     */
    private volatile boolean syncing = false;
    /**
     * Result of the most recently finished syncAll run; waiting callers return this value.
     */
    private volatile boolean synced = false;

    public static BlackListManager getInstance(int tid) {
        if (instance == null) {
            synchronized (BlackListManager.class) {
                if (instance == null) {
                    instance = new BlackListManager();
                }
            }
        }

        // Runs on every call, not just on creation, so the tid passed last wins for the shared
        // instance.
        instance.setTid(tid);
        return instance;
    }

    void setTid(int tid) {
        this.tid = tid;
    }

    /**
     * 获取所有黑名单
     */
    public List<BlackItem> fetchItems(int sourceType) {
        // For example, SOURCE_SINGER gives the label "singer" and source code 4.
        String cat = BlackItem.typeName(sourceType);
        int src = BlackItem.toSourceCode(sourceType);
        int pageSize = 500;
        BlackListProtocol.ListPage page = new BlackListProtocol(tid).fetchPage(cat,
                src, 1, pageSize);

        // A failed first page returns null rather than an empty list, so syncAll can tell a
        // failure apart from an empty blacklist.
        if (page == null || page.status != 1) {
            return null;
        }

        List<BlackListProtocol.ListEntry> total = new ArrayList<>();
        if (page.items != null) {
            total.addAll(page.items);
        }

        int pageCount = 0;
        if (page.pageSize > 0) {
            // Ceiling division uses the page size the server reports. For example, total 1203 with
            // pageSize 500 gives (1203+499)/500 = 3 pages. With pageSize 0 only the first page is
            // used.
            pageCount = (page.total + page.pageSize - 1) / page.pageSize;
        }


        int pageIndex = 1;
        // Fetches pages 2 through pageCount in order. Any failed page throws away everything
        // gathered and returns null.
        while (pageIndex < pageCount) {
            pageIndex++;
            page = new BlackListProtocol(tid).fetchPage(cat,
                    src, pageIndex, pageSize);

            if (page != null && page.status == 1) {
                if (page.items != null) {
                    total.addAll(page.items);
                }
            } else {
                return null;
            }
        }

        List<BlackItem> songItems = new ArrayList<>();

        // Entries the factory rejects are dropped without error, so the result can be shorter than
        // the server total.
        for (BlackListProtocol.ListEntry e : total) {
            BlackItem item = BlackItem.create(sourceType, e);
            if (item != null) {
                songItems.add(item);
            }
        }

        return songItems;
    }


    /**
     * editItem with remove=false. A null response, from a null item or an IOException, or any
     * status other than 1 gives false.
     */
    public boolean addItem(BlackItem item) {
        boolean result = false;
        BlackListProtocol.EditResult editResult = new BlackListProtocol(tid).editItem(item, false);
        if (editResult != null && editResult.status == 1) {
            result = true;
        }

        return result;
    }

    /**
     * Same as addItem but with remove=true, which sends the "delete" action.
     */
    public boolean removeItem(BlackItem item) {
        boolean result = false;
        BlackListProtocol.EditResult editResult = new BlackListProtocol(tid).editItem(item, true);
        if (editResult != null && editResult.status == 1) {
            result = true;
        }

        return result;
    }

    /**
     * Unlike addItems, a null or empty list gives false here, because editItems returns null
     * without sending anything.
     */
    public boolean removeItems(List<BlackEntry> items) {
        boolean result = false;

        BlackListProtocol.EditResult editResult = new BlackListProtocol(tid).editItems(items, true);
        if (editResult != null && editResult.status == 1) {
            result = true;
        }

        return result;
    }

    /**
     * A null or empty list counts as success and sends no request.
     */
    public boolean addItems(List<BlackEntry> items) {
        boolean result = true;
        if (items == null || items.size() == 0) {
            return true;
        }

        BlackListProtocol.EditResult editResult = new BlackListProtocol(tid).editItems(items, false);
        if (editResult == null || editResult.status != 1) {
            result = false;
        }

        return result;
    }

    /**
     * The first caller marks syncing and does the work outside the lock. Callers arriving while
     * syncing is set wait on lock and return that run's result.
     */
    public boolean syncAll() {
        synchronized (lock) {
            if (syncing) {
                synchronized (lock) {
                    try {
                        // wait releases the monitor so the running sync can enter the final block
                        // and call notifyAll.
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupted waiter reports failure without knowing the outcome of the
                        // run.
                        return false;
                    }
                }

                return synced;
            } else {
                synchronized (lock) {
                    if (syncing) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return false;
                        }
                        return synced;
                    } else {
                        // Claims the run while still holding lock, so at most one caller reaches
                        // the fetch below at a time.
                        syncing = true;
                        synced = false;
                    }
                }
            }
        }

        // The network fetches run outside the lock, so other callers can get to wait() instead of
        // blocking on the monitor for the whole download.
        boolean result = true;

        List<BlackItem> songItems = fetchItems(BlackItem.SOURCE_SONG);
        List<BlackItem> singerItems = fetchItems(BlackItem.SOURCE_SINGER);
        // If either fetch fails, the cache and the pre-sync time are left untouched.
        if (songItems == null || singerItems == null) {
            result = false;
        } else {
            //转换为离线存储的格式
            ArrayList<TrashEntries.TrashEntry> trashCanDataList = new ArrayList<>();
            for (int i = 0; i < songItems.size(); i++) {
                BlackItem blackItem = songItems.get(i);
                // Only BlackSongEntry instances are copied. The time is passed through as the item
                // holds it.
                if (blackItem instanceof BlackSongEntry) {
                    BlackSongEntry songItem = (BlackSongEntry)blackItem;
                    TrashEntries.SongEntry entry = new TrashEntries.SongEntry(songItem.name, songItem.key);
                    // For singers this value is in milliseconds, because SingerItem multiplies the
                    // server's seconds by 1000.
                    entry.setTime(blackItem.time);
                    trashCanDataList.add(entry);
                }
            }

            for (int i = 0; i < singerItems.size(); i++) {
                BlackItem blackItem = singerItems.get(i);
                if (blackItem instanceof SingerItem) {
                    TrashEntries.SingerEntry entry = new TrashEntries.SingerEntry();
                    SingerItem singerItem = (SingerItem) blackItem;
                    entry.setSingerId(singerItem.singerId);
                    entry.setSingerName(singerItem.name);
                    entry.setTime(blackItem.time);
                    trashCanDataList.add(entry);
                }
            }
            //按时间排序
            Collections.sort(trashCanDataList, DislikeHelper.createTimeComparator(true));

            TrashCanData trashCanData = new TrashCanData();
            trashCanData.setRecommendItems(trashCanDataList);
            // Replaces the whole cached trash-can data with the server's current list.
            new TrashCanCache().saveData(trashCanData);

            // Stored only after a successful sync. trySync compares against this time.
            DailyBillsPreference.getInstance().setBlacklistPreSyncTime(System.currentTimeMillis());
        }


        // Runs for success and failure alike, so waiters are always released and see the same
        // result as the caller that ran the sync.
        synchronized (lock) {
            this.synced = result;
            syncing = false;
            lock.notifyAll();
            return this.synced;
        }
    }

    /**
     * Holds the instance monitor, which is separate from lock, so at most one trySync decision
     * runs at a time. Without a valid user, network or ready network it returns false and sends
     * nothing.
     */
    public boolean trySync(Context context, boolean forceSync, long duration) {
        synchronized (this) {
            if (!UserPrefs.hasValidUser()) {
                return false;
            }

            if (!DisplayUtils.isNetworkAvailable(context)) {
                return false;
            }
            if (!UserPrefs.isNetworkReady()) {
                return false;
            }

            // While this flag is 0, the local cache has not yet been uploaded. It becomes 1 only
            // after every upload chunk succeeds.
            int translate = DailyBillsPreference.getInstance().getBlacklistTranslate();
            if (DebugLog.isDebug()) {
                DebugLog.debug("DebugTranslate:", "" + translate);
            }
            if (translate == 0) {
                List<BlackEntry> singerBlacklist = new ArrayList<>();
                List<BlackEntry> songBlacklist = new ArrayList<>();
                TrashCanData trashCanData = new TrashCanCache().loadData();
                if (trashCanData != null) {
                    ArrayList<TrashEntries.TrashEntry> recommendItems = trashCanData.getRecommendItems();
                    // Sorting by time before the cut below decides which entries fall within the
                    // first 50 singers and first 500 songs.
                    Collections.sort(recommendItems, DislikeHelper.createTimeComparator(true));
                    if (recommendItems != null && recommendItems.size() > 0) {
                        for (int i = 0; i < recommendItems.size(); i++) {
                            TrashEntries.TrashEntry entry = recommendItems.get(i);
                            if (entry instanceof TrashEntries.SingerEntry) {
                                singerBlacklist.add(DislikeHelper.createSingerBlacklistItem(((TrashEntries.SingerEntry) entry).getTime(), ((TrashEntries.SingerEntry) entry).getSingerId(), ((TrashEntries.SingerEntry) entry).getSingerName()));
                            } else if (entry instanceof TrashEntries.SongEntry) {
                                songBlacklist.add(DislikeHelper.createSongBlacklistItem(((TrashEntries.SongEntry) entry).getTime(), ((TrashEntries.SongEntry) entry).getSongHash(), ((TrashEntries.SongEntry) entry).getSongName()));
                            }
                        }
                    }
                }
                List<BlackEntry> subSingerBlacklist;
                List<BlackEntry> subSongBlacklist;
                //每500条上传一次
                int addBlackLen = 0;
                // Only the first 50 singers and first 500 songs are uploaded, and the rest are not
                // sent. For example, 1200 cached songs give one addItems call of 500.
                if (singerBlacklist.size() > 50) {
                    subSingerBlacklist = singerBlacklist.subList(0, 50);
                } else {
                    subSingerBlacklist = singerBlacklist;
                }
                if (songBlacklist.size() > 500) {
                    subSongBlacklist = songBlacklist.subList(0, 500);
                } else {
                    subSongBlacklist = songBlacklist;
                }
                // Uploads in windows of at most 500, cutting the end to the list size. With the
                // caps above, each list goes up in a single call.
                while (subSingerBlacklist != null && addBlackLen < subSingerBlacklist.size()) {
                    int addBlackMaxLen = addBlackLen + 500;
                    if (addBlackMaxLen > subSingerBlacklist.size()) {
                        addBlackMaxLen = subSingerBlacklist.size();
                    }
                    List<BlackEntry> entries = subSingerBlacklist.subList(addBlackLen, addBlackMaxLen);
                    // getInstance returns this same shared object and sets its tid to 19. A failed
                    // chunk returns false with the flag still 0, so the next trySync uploads again
                    // from the start.
                    if (!getInstance(19).addItems(entries)) {
                        return false;
                    }
                    addBlackLen += 500;
                }
                // Resets the window start before the song list.
                addBlackLen = 0;
                while (subSongBlacklist != null && addBlackLen < subSongBlacklist.size()) {
                    int addBlackMaxLen = addBlackLen + 500;
                    if (addBlackMaxLen > subSongBlacklist.size()) {
                        addBlackMaxLen = subSongBlacklist.size();
                    }
                    List<BlackEntry> entries = subSongBlacklist.subList(addBlackLen, addBlackMaxLen);
                    if (!getInstance(19).addItems(entries)) {
                        return false;
                    }
                    addBlackLen += 500;
                }
                // Once both uploads succeed, the flag stops future uploads, and syncAll pulls the
                // server's merged state back into the cache.
                DailyBillsPreference.getInstance().setBlacklistTranslate(1);
                return syncAll();
            } else {//同步
                // Durations are in milliseconds. For example, with duration 3600000 and a last
                // sync two hours ago, it syncs.
                if ((System.currentTimeMillis() - DailyBillsPreference.getInstance().getBlacklistPreSyncTime()) > duration) {
                    return syncAll();
                } else {
                    // Inside the duration it syncs only on request. Otherwise it returns false
                    // without any request.
                    return forceSync ? syncAll() : false;
                }
            }
        }
    }

    /**
     * Unknown source types keep the default title.
     */
    public static String getTypeTitle(int sourceType) {
        String title = "黑名单管理";

        switch (sourceType) {
            case BlackItem.SOURCE_SINGER:
                title = "每日推荐";
                break;
            case BlackItem.SOURCE_SONG:
                title = "猜你喜欢电台";
                break;
            case BlackItem.SOURCE_SONGLIST:
                title = "主题歌单";
                break;
            // This case matches the bare value 5, which is not one of the SOURCE_ constants.
            case 5:
                title = "歌单推荐";
                break;
        }

        return title;
    }
}
