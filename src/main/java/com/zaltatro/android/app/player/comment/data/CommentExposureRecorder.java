/*
 * Keeps, per record key, a bounded list of comment ids the user has been shown, and stores it as a
 * JSON array through CommentIdRecordUtil. onItemExposed collects ids in memory. flushRecord loads
 * the stored list once, merges in ids it does not yet hold, and writes a snapshot on a background
 * thread. The stored list is capped at maxRecordCount by dropping the oldest ids from the front,
 * and dropped ids are remembered so later flushes do not add them back.
 */
package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

/*
 * 评论曝光ID记录逻辑
 * 读取见CommentIdRecordUtil.getRecordIds（）
 * */
public class CommentExposureRecorder {
    /**
     * Store key under which the list is read and written; flushRecord does nothing while it is
     * empty.
     */
    protected String recordKey;

    private Gson gson = new Gson();

    /**曝光记录本地缓存超过最大条数时被挤出的id，不再重复添加*/
    protected ArrayList<String> evictedIds;
    /**曝光记录本地缓存*/
    protected ArrayList<String> cachedIds;

    /**是否有记录修改*/
    protected boolean dirty = false;
    /**
     * Size of currentIds before the latest add, compared afterwards to tell whether onItemExposed
     * really added an id.
     */
    protected int lastSize = 0;
    /**当前曝光记录*/
    protected ArrayList<String> currentIds = new ArrayList<>(20);
    /**本地缓存的上限值*/
    protected int maxRecordCount;

    public CommentExposureRecorder(String recordKey) {
        // Read once per instance; a limit of zero or less turns recording off in onItemExposed.
        maxRecordCount = CommentConfig.getQoLimit();
        this.recordKey = recordKey;
    }

    /**
     * Loads the stored JSON list into cachedIds on first use, or again when refresh is true. A
     * missing or empty value, or JSON that parses to null, leaves an empty list so the merge can
     * append to it.
     */
    private void readLocalRecord(boolean refresh) {
        if (cachedIds == null || refresh) {
            String local = CommentIdRecordUtil.getCachedValue(recordKey);
            if (!TextUtils.isEmpty(local)) {
                cachedIds = gson.fromJson(local, ArrayList.class);
                if (DebugLog.isDebug) {
                    DebugLog.log("CommentItemExposureWithRecord", "ReadLocalRecord_refresh = " + refresh +","+ recordKey + "--> " + cachedIds.size() + "-->"+cachedIds.toString());
                }
                if (cachedIds == null) {
                    cachedIds = new ArrayList<>();
                }
            } else {
                cachedIds = new ArrayList<>();
                if (DebugLog.isDebug) {
                    DebugLog.log("CommentItemExposureWithRecord", "ReadLocalRecord_refresh = " + refresh + "," + recordKey + "--> null");
                }
            }
        }
    }

    public void onItemExposed(CommentEntity entity) {
        if (maxRecordCount <= 0) {return;}
        // Only ids that NumberParser2 parses to a positive long are recorded, so an entity without
        // a numeric id is ignored.
        if (entity != null && NumberParser2.parseLong(entity.id) > 0) {
            // currentIds stops growing at maxRecordCount; later exposures are only logged, not
            // queued.
            if (currentIds.size() < maxRecordCount) {
                lastSize = currentIds.size();
                if (!currentIds.contains(entity.id)) {
                    currentIds.add(entity.id);

                    if (DebugLog.isDebug) {
                        DebugLog.log("CommentItemExposureWithRecord", recordKey + "-->currentRecordList.add = " + entity.userName + "," + entity.id);
                    }
                }
                // The OR keeps dirty set from earlier adds; a repeated id leaves the size
                // unchanged and does not mark the recorder dirty on its own.
                dirty |= lastSize != currentIds.size();
                lastSize = currentIds.size();
            }else {
                if (DebugLog.isDebug) {
                    DebugLog.log("CommentItemExposureWithRecord", recordKey + "-->currentRecordList.size >= " + maxRecordCount);
                }
            }
        }
    }

    public void flushRecord() {
        if (!TextUtils.isEmpty(recordKey) && dirty) {
            // With refresh false the store is read only on the first flush; after that the
            // in-memory cachedIds is the working copy.
            readLocalRecord(false);
            mergeRecordIds();
        }
    }

    private void mergeRecordIds() {
        // Cleared before merging, so the next flush only does work after a new id has been
        // exposed.
        dirty = false;
        if (CollectionUtils.isNotEmpty(cachedIds)) {
            // currentIds is never cleared, so the same ids come back on every flush; equal lists
            // mean there is nothing new to store.
            if (cachedIds.equals(currentIds)) {
                if (DebugLog.isDebug) {
                    DebugLog.log("CommentItemExposureWithRecord", "--------------localList.equals(recordList)");
                }
            } else {
                ArrayList<String> newRecords = new ArrayList<>(5);
                for (String id : currentIds) {
                    if (!cachedIds.contains(id)) {
                        newRecords.add(id);
                    }
                }
                //先前的剔除记录在newRecord中去除
                if (CollectionUtils.isNotEmpty(evictedIds)) {
                    // Drops ids this recorder already pushed out of cachedIds, so an evicted id is
                    // not written back on a later flush.
                    newRecords.removeAll(evictedIds);
                }

                boolean needRecord = newRecords.size() > 0;
                if (needRecord) {
                    int localSize = cachedIds.size();
                    int newSize = newRecords.size();
                    if (DebugLog.isDebug) {
                        DebugLog.log("CommentItemExposureWithRecord", "newRecord-->" + newSize + "," + newRecords.toString());
                    }
                    if (localSize + newSize <= maxRecordCount) {
                        cachedIds.addAll(newRecords);
                    } else {
                        // Example: limit 5, cached [a,b,c,d], new [e,f] gives 4+2-5 = 1, so a is
                        // removed from the front and kept in evictedIds, leaving [b,c,d,e,f].
                        int overLimitSize = localSize + newSize - maxRecordCount ;
                        for (int i = 0; i < overLimitSize; i++) {
                            String first = cachedIds.remove(0);
                            if (evictedIds == null) {
                                evictedIds = new ArrayList<>(5);
                            }
                            evictedIds.add(first);
                            if (DebugLog.isDebug) {
                                DebugLog.log("CommentItemExposureWithRecord","remove id-->"+first);
                            }
                        }
                        cachedIds.addAll(newRecords);
                    }
                    writeRecordAsync();
                }else {
                    if (DebugLog.isDebug) {
                    DebugLog.log("CommentItemExposureWithRecord", "recordIdToCache "+ recordKey +" noneedRecord");
                    }
                }
            }
        } else {
            // Nothing stored yet: all current ids are written as they are, and no trimming is
            // needed because currentIds never grows past maxRecordCount.
            cachedIds.addAll(currentIds);
            writeRecordAsync();
        }
    }

    /**
     * A copy of cachedIds is taken here and serialized on a background thread, so that thread
     * does not read the live list after this method returns.
     */
    private void writeRecordAsync() {
        final ArrayList<String> snapshot = new ArrayList<>(cachedIds);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String cached = gson.toJson(snapshot);
                CommentIdRecordUtil.saveIds(recordKey, cached);
                if (DebugLog.isDebug) {
                    DebugLog.log("CommentItemExposureWithRecord", "WriteRecordIdToCache " + recordKey + " -->" + snapshot.size() + "," + cached);
                }
            }
        });
    }
}
