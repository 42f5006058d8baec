/*
 * Keeps two kinds of short-video play data. addToPlayRecord gathers play reports into batches of
 * five in playRecords. When a further valid entry arrives, that entry is queued and the batch is
 * sent through GatherPlayApi; after a successful reply the next batch moves over from waitQueue.
 * recordPlayVideo counts plays per user and video, both in memory (videoHistoryByUser) and in
 * pendingHistory, which flushHistoryToDatabase writes out as inserts or count-adding updates.
 * needFilter, collectFilteredIds and getPlayCount read those counts, loading up to 1000 rows of
 * the current user on demand and deriving per-row maximum counts for MV/long videos. The history
 * state is guarded by lock; the report batching is guarded by the instance monitor.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.shortvideo.cache.feed.SvVideoItem;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.entity.SVPlayRecordEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCommonEntity;
import com.zaltatro.android.app.player.shortvideo.manager.SvAdPlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.request.GatherPlayApi;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.ShortVideoHistoryDao;
import com.zaltatro.framework.database.ShortVideoHistoryTable;
import com.zaltatro.framework.database.batch.BatchDbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 短视频播放记录管理：批量上报播放记录，并按用户统计视频播放次数
 */
public class PlayRecordManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PlayRecordManager instance;

    /**
     * Batch size: a report is sent once this many entries are held and another valid entry
     * arrives.
     */
    private final int maxPlayRecords = 5;
    /**
     * True while a report request is in flight. It is set under the instance monitor and cleared
     * by the request's success or error callback, which runs on the main thread.
     */
    private boolean requesting = false;
    private final Object lock = new Object();

    /**
     * The batch to send next. After a successful reply it may be replaced with a new list, so
     * callers should not keep a reference to it.
     */
    private CopyOnWriteArrayList<SVPlayRecordEntity> playRecords = new CopyOnWriteArrayList<>();
    /**
     * Entries that arrive while a request runs, and the entry that triggered a send; they fill the
     * following batches.
     */
    private CopyOnWriteArrayList<SVPlayRecordEntity> waitQueue = new CopyOnWriteArrayList<>();

    /**
     * Per user, maps video id to its history item: counts loaded from the database plus plays
     * recorded since.
     */
    private LongSparseArray<HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem>> videoHistoryByUser = new LongSparseArray<>();
    /**
     * Per user, maps a "rowid-" prefixed row key to the highest play count among that row's
     * videos. Null means it must be rebuilt; refreshHistoryData fills it only for the user current
     * at rebuild time.
     */
    private LongSparseArray<HashMap<String, Integer>> mvPlayCounts;
    /**
     * Per user, only the plays recorded since the last flush, keyed by video id;
     * flushHistoryToDatabase empties it.
     */
    private HashMap<Long, HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem>> pendingHistory = new HashMap<>();

    private PlayRecordManager() {
        // Creating this manager also creates the ad play-record singleton.
        SvAdPlayRecordManager.getInstance();
    }

    public static PlayRecordManager getInstance() {
        if (instance == null) {
            synchronized (PlayRecordManager.class) {
                if (instance == null) {
                    instance = new PlayRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * 批量上报播放记录 (添加到队列等待上报)
     */
    public void addToPlayRecord(SVPlayRecordEntity svPlayRecordEntity) {
        // Locks the instance, not lock, so report batching never blocks the history methods.
        synchronized (this) {
            if (DebugLog.enabled) {
                DebugLog.log("SvPlayRecordManager", "addToPlayRecord: isRecording=" + requesting);
            }
            // Entries with sec below 1000 are dropped. The payload sends sec / 1000, so for
            // example 2500 goes out as 2.
            if (svPlayRecordEntity.sec >= 1000) {
                if (this.requesting) {
                    this.waitQueue.add(svPlayRecordEntity);
                } else {
                    // With five entries already held, the new entry goes to waitQueue and the five
                    // held entries are serialised and sent; the new entry is not part of this
                    // request.
                    if (this.playRecords.size() >= maxPlayRecords) {
                        this.waitQueue.add(svPlayRecordEntity);
                        JsonArray jsonArray = new JsonArray();

                        for (int registered = 0; registered < this.playRecords.size(); ++registered) {
                            SVPlayRecordEntity sl = this.playRecords.get(registered);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("video_id", sl.video_id);
                            jsonObject.addProperty("is_end", sl.is_end);
                            jsonObject.addProperty("sec", sl.sec / 1000);
                            jsonObject.addProperty("mixsongid", sl.mixsongid);
                            jsonObject.addProperty("slice_id", sl.slice_id);
                            jsonObject.addProperty("theme_id", sl.theme_id);
                            if (!TextUtils.isEmpty(sl.vstr_id)) {
                                jsonObject.addProperty("vstr_id", sl.vstr_id);
                            }
                            jsonObject.addProperty("tag_id", sl.tag_id == null ? "" : sl.tag_id);
                            // is_slide is "1" only when fs equals the given string resource.
                            boolean slide = sl.fs.equals(KGApplication.getContext().getString(R.string.cru));
                            jsonObject.addProperty("is_slide", slide ? "1" : "0");
                            jsonArray.add(jsonObject);
                        }

                        if (DebugLog.enabled) {
                            DebugLog.log("SvPlayRecordManager", "addToPlayRecord: start request ");
                        }

                        // Set before subscribing, so every add made before the reply goes to
                        // waitQueue.
                        this.requesting = true;
                        new GatherPlayApi().reportGatherPlay(jsonArray)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1() {
                                    @Override
                                    public void call(Object svCommonEntity) {
                                        this.handleResponse((SvCommonEntity) svCommonEntity);
                                    }

                                    public void handleResponse(SvCommonEntity svCommonEntity) {
                                        if (svCommonEntity != null) {
                                            if (svCommonEntity.status == 1) {
                                                if (DebugLog.enabled) {
                                                    DebugLog.log("SvPlayRecordManager", "addToPlayRecord: end request");
                                                }

                                                // On status 1 the sent batch is dropped and the next
                                                // one is taken from waitQueue. With 7 waiting, the
                                                // first 5 become playRecords and 2 stay queued; with
                                                // 5 or fewer, all move. The new batch is not sent
                                                // here; it waits until a later add finds it full.
                                                PlayRecordManager.this.playRecords.clear();
                                                if (PlayRecordManager.this.waitQueue.size() > maxPlayRecords) {
                                                    List<SVPlayRecordEntity> firstBatch = PlayRecordManager.this.waitQueue.subList(0, maxPlayRecords);
                                                    PlayRecordManager.this.playRecords = new CopyOnWriteArrayList<>(firstBatch);
                                                    PlayRecordManager.this.waitQueue.removeAll(PlayRecordManager.this.playRecords);
                                                } else {
                                                    synchronized (PlayRecordManager.this) {
                                                        PlayRecordManager.this.playRecords.addAll(PlayRecordManager.this.waitQueue);
                                                        PlayRecordManager.this.waitQueue.clear();
                                                    }
                                                }

                                                if (DebugLog.isVerbose()) {
                                                    DebugLog.log("SvPlayRecordManager", "addToPlayRecord: svPlayRecords.size=" + PlayRecordManager.this.playRecords.size() + ",svPlayRecordWaitQueue.size=" + PlayRecordManager.this.waitQueue.size() + ",svPlayRecords==svPlayRecordWaitQueue ? " + (PlayRecordManager.this.waitQueue == PlayRecordManager.this.playRecords));
                                                }
                                            }
                                        }

                                        // Cleared on every reply, including a null entity or a
                                        // status other than 1. In those cases playRecords still
                                        // holds the old batch, which goes out again on the next
                                        // trigger.
                                        PlayRecordManager.this.requesting = false;
                                    }
                                }, new Action1() {
                                    @Override
                                    public void call(Object throwable) {
                                        this.handleError((Throwable) throwable);
                                    }

                                    public void handleError(Throwable throwable) {
                                        throwable.printStackTrace();
                                        if (DebugLog.enabled) {
                                            DebugLog.log("SvPlayRecordManager", "addToPlayRecord: end request error " + throwable.getMessage());
                                        }
                                        // On error the batch is kept as well, and it is resent
                                        // when the next valid add finds it full.
                                        PlayRecordManager.this.requesting = false;
                                    }
                                });
                    } else {
                        // Below capacity the entry just joins the current batch.
                        this.playRecords.add(svPlayRecordEntity);
                        if (DebugLog.enabled) {
                            DebugLog.log("SvPlayRecordManager", "addToPlayRecord: size=" + this.playRecords.size());
                        }
                    }
                }
            } else if (DebugLog.isVerbose()) {
                DebugLog.log("SvPlayRecordManager", "addToPlayRecord: invalid sec=" + svPlayRecordEntity.sec);
            }
        }
    }

    public void recordPlayVideo(SVPlayRecordEntity data) {
        // Null data or an empty video_id is ignored. The first play seen for a user loads up to
        // 1000 of that user's history rows into memory.
        synchronized (lock) {
            if (data != null && !TextUtils.isEmpty(data.video_id)) {
                long userId = UserPrefs.getValidUserId();
                HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> userHistory = videoHistoryByUser.get(userId);
                if (userHistory == null) {
                    userHistory = ShortVideoHistoryDao.queryHistoryByUserId(userId, 1000);
                    if (userHistory == null) {
                        userHistory = new HashMap<>();
                    }
                    videoHistoryByUser.put(userId, userHistory);
                }
                ShortVideoHistoryDao.ShortVideoHistoryItem item = userHistory.get(data.video_id);
                if (item == null) {
                    item = new ShortVideoHistoryDao.ShortVideoHistoryItem();
                    item.userId = userId;
                    item.videoId = data.video_id;
                    item.rowId = data.rowId;
                    item.createTime = System.currentTimeMillis();
                    userHistory.put(data.video_id, item);
                } else {
                    // A repeat of the same video within 3000 ms of its last recorded time is
                    // ignored: it is neither counted in memory nor queued for the database. For
                    // example, plays at t and t+2000 count once.
                    if (Math.abs(item.createTime - System.currentTimeMillis()) < 3000) {
                        if (DebugLog.enabled) {
                            DebugLog.log("SvPlayRecordManager", "updatePlayVideoIds1: invalid rowId=" + item.rowId + " video_id=" + data.video_id);
                        }
                        return;
                    }
                    // Raises only the in-memory total. mvPlayCounts is not updated here; it is
                    // rebuilt only after clearMvCache sets it to null.
                    item.count++;
                    item.createTime = System.currentTimeMillis();
                }
                if (DebugLog.enabled) {
                    DebugLog.log("SvPlayRecordManager", "updatePlayVideoIds1: rowId=" + item.rowId + " video_id=" + data.video_id + ", count:" + item.count);
                }
                // Mirrors the play into the per-user pending map used by flushHistoryToDatabase.
                // The first play of a video creates an entry; each later play increments it.
                HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> pending = pendingHistory.get(userId);
                if (pending == null) {
                    pending = new HashMap<>();
                    pendingHistory.put(userId, pending);
                }
                ShortVideoHistoryDao.ShortVideoHistoryItem pendingItem = pending.get(data.video_id);
                if (pendingItem == null) {
                    pendingItem = new ShortVideoHistoryDao.ShortVideoHistoryItem();
                    pendingItem.userId = userId;
                    pendingItem.videoId = data.video_id;
                    pendingItem.rowId = data.rowId;
                    pending.put(data.video_id, pendingItem);
                } else {
                    pendingItem.count++;
                }
                if (DebugLog.enabled) {
                    DebugLog.log("SvPlayRecordManager", "updatePlayVideoIds2: rowId=" + pendingItem.rowId + " video_id=" + data.video_id + ", count:" + pendingItem.count);
                }
            }
        }
    }

    public void clearHistory() {
        // Drops every user's in-memory history. pendingHistory is kept, so unsaved plays still
        // reach the database, and mvPlayCounts is left as it is.
        synchronized (lock) {
            if (videoHistoryByUser != null) {
                videoHistoryByUser.clear();
            }
        }
    }

    public void clearMvCache() {
        synchronized (lock) {
            // Setting this to null makes the next read rebuild it through refreshHistoryData.
            mvPlayCounts = null;
        }
    }

    public void flushHistoryToDatabase() {
        // Pending items are copied out and existing rows are queried while lock is held. The
        // ContentProviderOperations are built and applied after the lock is released.
        List<ShortVideoHistoryDao.ShortVideoHistoryItem> items = new ArrayList<>();
        HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> dbItems = new HashMap<>();
        synchronized (lock) {
            long curUser = UserPrefs.getValidUserId();
            ArrayList<Long> oldKeysUserId = new ArrayList<>();
            List<ShortVideoHistoryDao.ShortVideoHistoryItem> tempItems = new ArrayList<>();
            for (Map.Entry<Long, HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem>> entry : pendingHistory.entrySet()) {
                tempItems.clear();
                for (Map.Entry<String, ShortVideoHistoryDao.ShortVideoHistoryItem> itemEntry : entry.getValue().entrySet()) {
                    tempItems.add(itemEntry.getValue());
                }
                items.addAll(tempItems);
                // Looks up the rows this user already has for these videos. The keys are userId
                // followed by videoId, matching the key built below.
                dbItems.putAll(queryHistoryFromDb(entry.getKey(), tempItems));
                // Each user other than the current one who had pending plays is evicted from the
                // in-memory history, so it is reloaded from the database if needed.
                if (curUser != entry.getKey()) {
                    oldKeysUserId.add(entry.getKey());
                }
            }
            for (Long userId : oldKeysUserId) {
                videoHistoryByUser.remove(userId);
            }
            pendingHistory.clear();
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ShortVideoHistoryDao.ShortVideoHistoryItem item : items) {
            ContentValues cv = new ContentValues();
            cv.put("videoid", item.videoId);
            cv.put("row_id", item.rowId);
            cv.put("user_id", item.userId);
            // create_time records the flush time, not the time of the play.
            cv.put("create_time", System.currentTimeMillis());
            // For example, user 42 and video "abc" give the key "42abc".
            String key = item.userId + item.videoId;
            ContentProviderOperation operation = null;
            // An existing row is updated by its _id, and its stored count is added to the pending
            // count. Without a matching row, a new row is inserted with the pending count alone.
            if (dbItems.containsKey(key)) {
                ShortVideoHistoryDao.ShortVideoHistoryItem dbItem = dbItems.get(key);
                cv.put("count", item.count + dbItem.count);
                operation = ContentProviderOperation.newUpdate(ShortVideoHistoryTable.itemUri)
                        .withSelection("_id=" + dbItem.mixId, null)
                        .withValues(cv)
                        .build();
            } else {
                cv.put("count", item.count);
                operation = ContentProviderOperation.newInsert(ShortVideoHistoryTable.itemUri)
                        .withValues(cv)
                        .build();
            }
            if (DebugLog.enabled) {
                DebugLog.log("SvPlayRecordManager", "updateSvHistoryByUserId1: " + cv.toString());
            }
            operations.add(operation);
        }
        // All writes go out as a single batch.
        BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
    }

    private static HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> queryHistoryFromDb(long user, List<ShortVideoHistoryDao.ShortVideoHistoryItem> items) {
        HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> shortVideoHistoryItems = new HashMap<>();
        Cursor query = null;
        try {
            // Builds "videoid in (?,...) and user_id =?" with one placeholder per item and the
            // user id as the last argument. Two items give "videoid in (?,?) and user_id =?" with
            // three arguments.
            StringBuilder ids = new StringBuilder();
            ids.append("videoid");
            ids.append(" in (");
            int size = items.size();
            String[] selectionArgs = new String[size + 1];
            for (int i = 0; i < size; i++) {
                ids.append("?,");
                selectionArgs[i] = items.get(i).videoId;
            }
            // Removes the comma after the last placeholder before the clause is closed.
            ids.deleteCharAt(ids.length() - 1).append(")").append(" and ").append("user_id").append(" =?");
            selectionArgs[size] = String.valueOf(user);
            query = KGCommonApplication.getContext().getContentResolver().query(ShortVideoHistoryTable.itemUri, null, ids.toString(), selectionArgs, null);
            if (query != null) {
                for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                    ShortVideoHistoryDao.ShortVideoHistoryItem item = new ShortVideoHistoryDao.ShortVideoHistoryItem();
                    item.mixId = query.getInt(query.getColumnIndexOrThrow("_id"));
                    item.count = query.getInt(query.getColumnIndexOrThrow("count"));
                    item.userId = query.getLong(query.getColumnIndexOrThrow("user_id"));
                    item.videoId = query.getString(query.getColumnIndexOrThrow("videoid"));
                    // Keyed the same way as in flushHistoryToDatabase, so update-or-insert
                    // matching depends on this format.
                    shortVideoHistoryItems.put(item.userId + item.videoId, item);
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (query != null) {
                try {
                    query.close();
                } catch (Exception ignore2) {
                }
            }
        }
        return shortVideoHistoryItems;
    }

    private void refreshHistoryData(long userId) {
        // Does nothing while mvPlayCounts exists. Callers hold lock, and loadHistoryIfNeeded has
        // already ensured the user's history is present.
        if (mvPlayCounts == null) {
            mvPlayCounts = new LongSparseArray<>();
            HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> userHistories = videoHistoryByUser.get(userId);
            if (userHistories != null) {
                HashMap<String, Integer> mvHashMap = new HashMap<>();
                Iterator<String> iterator = userHistories.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ShortVideoHistoryDao.ShortVideoHistoryItem item = userHistories.get(key);
                    // Items with an empty rowId, or a rowId starting with "kgcustom_", are left
                    // out of the per-row counts.
                    if (!TextUtils.isEmpty(item.rowId) && !item.rowId.startsWith("kgcustom_")) {
                        String rowId = buildRowKey(item.rowId);
                        if (!mvHashMap.containsKey(rowId)) {
                            mvHashMap.put(rowId, item.count);
                        } else {
                            // Keeps the maximum count, not the sum. Counts 2 and 5 on the same row
                            // give 5.
                            int oldCount = mvHashMap.get(rowId);
                            if (item.count > oldCount) {
                                mvHashMap.put(rowId, item.count);
                            }
                        }
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.log("SvPlayRecordManager", "refreshHistoryData: mvHashMap:" + mvHashMap.toString());
                }
                mvPlayCounts.put(userId, mvHashMap);
            }
        }
    }

    public boolean needFilter(SvVideoItem videoItem) {
        synchronized (lock) {
            // Ensures the current user's history and mvPlayCounts are loaded before reading them.
            loadHistoryIfNeeded();
            long userId = UserPrefs.getValidUserId();
            HashMap<String, Integer> mvPlayCountRecord = mvPlayCounts.get(userId);
            HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> userHistory = videoHistoryByUser.get(userId);
            // MV/long videos are judged by their row's maximum count, other videos by their own
            // count. A video is filtered once that count reaches getViews(): with views 3, a count
            // of 3 filters it.
            if (VideoTypeHelper.isMvOrLongType(videoItem.getType())) {
                String rowId = buildRowKey(videoItem.getLine());
                if (mvPlayCountRecord != null) {
                    Integer mvCount = mvPlayCountRecord.get(rowId);
                    if (mvCount != null && mvCount >= videoItem.getViews()) {
                        if (DebugLog.enabled) {
                            DebugLog.log("SvPlayRecordManager", "needFilter mv video_id:" + videoItem.getVideo_id() + ",views:" + videoItem.getViews() + ",line:" + videoItem.getLine() + ",type:" + videoItem.getType());
                        }
                        return true;
                    }
                }
            } else {
                if (userHistory != null) {
                    ShortVideoHistoryDao.ShortVideoHistoryItem item = userHistory.get(videoItem.getVideo_id());
                    if (item != null && item.count >= videoItem.getViews()) {
                        if (DebugLog.enabled) {
                            DebugLog.log("SvPlayRecordManager", "needFilter video_id:" + videoItem.getVideo_id() + ",views:" + videoItem.getViews() + ",line:" + videoItem.getLine() + ",type:" + videoItem.getType());
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private void loadHistoryIfNeeded() {
        synchronized (lock) {
            long userId = UserPrefs.getValidUserId();
            // Loads from the database only when the current user has no in-memory history. At
            // most 1000 rows are read.
            if (videoHistoryByUser.get(userId) == null) {
                if (DebugLog.enabled) {
                    DebugLog.log("SvPlayRecordManager", "sortVideoIdsData: from Cache null");
                }
                HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> result = ShortVideoHistoryDao.queryHistoryByUserId(userId, 1000);
                if (result == null) {
                    result = new HashMap<>();
                }
                videoHistoryByUser.put(userId, result);
            }
            // Lock is reentrant, so calling this from methods that already hold it is allowed.
            refreshHistoryData(userId);
        }
    }

    public int getPlayCount(String rowId) {
        synchronized (lock) {
            loadHistoryIfNeeded();
            long userId = UserPrefs.getValidUserId();
            HashMap<String, Integer> mvPlayCountRecord = mvPlayCounts.get(userId);
            // Callers pass the raw row id. It is prefixed here to match the keys, and 0 is
            // returned when the row is unknown.
            rowId = buildRowKey(rowId);
            if (mvPlayCountRecord != null && mvPlayCountRecord.containsKey(rowId)) {
                return mvPlayCountRecord.get(rowId);
            }
            return 0;
        }
    }

    public HashSet<String> collectFilteredIds(List<? extends SvVideoItem> videoItems) {
        synchronized (lock) {
            loadHistoryIfNeeded();
            long userId = UserPrefs.getValidUserId();
            HashSet<String> filteredSet = new HashSet<>();
            HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> userHistory = videoHistoryByUser.get(userId);
            HashMap<String, Integer> mvPlayCountRecord = mvPlayCounts.get(userId);
            for (SvVideoItem item : videoItems) {
                // Null items and items without a video id are skipped. The returned set holds
                // video ids, not items.
                if (item != null && !TextUtils.isEmpty(item.getVideo_id())) {
                    if (VideoTypeHelper.isMvOrLongType(item.getType())) {
                        String rowId = buildRowKey(item.getLine());
                        if (mvPlayCountRecord != null) {
                            Integer mvCount = mvPlayCountRecord.get(rowId);
                            if (mvCount != null && mvCount >= item.getViews()) {
                                filteredSet.add(item.getVideo_id());
                                if (DebugLog.enabled) {
                                    DebugLog.log("SvPlayRecordManager", "sortVideoIdsData: remvoe:" + rowId);
                                }
                            }
                        }
                    } else {
                        // Type 8 items of this class with subtype 76 or 77 are never filtered,
                        // however often they were played.
                        if (item.getType() == 8 && item instanceof SvCCSegmentVideoInfo && (((SvCCSegmentVideoInfo) item).getSubtype() == 76 || ((SvCCSegmentVideoInfo) item).getSubtype() == 77)) {
                            if (DebugLog.isVerbose()) {
                                DebugLog.log("SvPlayRecordManager", "sortVideoIdsData 针对矩阵视频不去重: " + item.toString());
                            }
                        } else {
                            if (userHistory != null) {
                                ShortVideoHistoryDao.ShortVideoHistoryItem historyItem = userHistory.get(item.getVideo_id());
                                if (historyItem != null && historyItem.count >= item.getViews()) {
                                    filteredSet.add(item.getVideo_id());
                                    if (DebugLog.enabled) {
                                        DebugLog.log("SvPlayRecordManager", "sortVideoIdsData: remvoe:" + item.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return filteredSet;
        }
    }

    /**
     * Every mvPlayCounts key goes through this prefix when built and when looked up. For example,
     * "12" becomes "rowid-12".
     */
    private String buildRowKey(String rowId) {
        return "rowid-" + rowId;
    }
}
