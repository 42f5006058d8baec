/*
 * Keeps feed statistics in one in-memory DynamicStatisticsHelper, loaded lazily from a JSON
 * snapshot in a KeyValueStore and written back on demand. Every record method hands its work to
 * the RxJava io scheduler, takes the shared lock, loads stored data on first use, then updates the
 * helper. saveStatToFile serializes the same seven lists back and skips the write when the MD5 of
 * the JSON is unchanged. buildStatMap reads the helper under the same lock to build the upload
 * map. Load and save copy the lists between helper and snapshot by hand, so the two mappings must
 * stay mirror images.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.musiccircle.Utils.entity.RepeatedTimeSpan;
import com.zaltatro.android.musiccircle.Utils.entity.SegmentDraft;
import com.zaltatro.android.musiccircle.Utils.entity.SwitchItem;
import com.zaltatro.android.musiccircle.Utils.entity.TimeSpan;
import com.zaltatro.android.musiccircle.Utils.entity.TimeSpanBuilder;
import com.zaltatro.android.musiccircle.Utils.entity.TimeSpanRecord;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 动态相关的统计数据类，包括数据读写
 */
public class DynamicStatManager {

    private static volatile DynamicStatManager instance = null;

    /**
     * Directory of the KeyValueStore; loading opens it as is, while saving first creates it with
     * mkdirs.
     */
    private static String statDirPath = StoragePaths.resolveExternalPath(StoragePaths.mainDynamicDir) + File.separator + "/stat/json";  //存放统计数据的文件路径
    private static String jsonKey = "key_of_json"; //KeyValueStore中的key名

    /**
     * Every task that reads or changes loadedStat or lastSavedHash synchronizes on this object, so
     * the io-thread tasks and buildStatMap run one at a time against the helper.
     */
    private static String lock = "lockForDataChanged"; //模块锁

    /**
     * Kept only in memory, so the first save after process start always writes; later saves
     * compare against it to skip identical content.
     */
    private String lastSavedHash = null; //最后一份json数据内容的hash值，用于检测统计数据是否被修改过
    private DynamicStatisticsHelper loadedStat = null; //被载入内存的统计数据
    private DynamicStatisticsHelper defaultStat = null; //默认值统计数据
    /**
     * Once set it stays true for the process: loadedStat is already non-null, so loading is never
     * retried, and updates keep accumulating in memory without being saved.
     */
    private boolean loadFailed = false; //读取已存数据失败时不再存储，避免覆盖

    /**
     * The default helper is built once and returned by getDefaultStat without the lock; it is
     * separate from the loaded statistics.
     */
    private DynamicStatManager() {
        defaultStat = new DynamicStatisticsHelper();
    }

    public static DynamicStatManager getInstance() {
        if (instance == null) {
            synchronized (DynamicStatManager.class) {
                if (instance == null) {
                    instance = new DynamicStatManager();
                }
            }
        }

        return instance;
    }

    public DynamicStatisticsHelper getDefaultStat() {
        return defaultStat;
    }

    /**
     * 从文件中读取动态统计数据
     */
    private void loadStatFromFile() {
        long time = System.currentTimeMillis();
        // The helper is created before reading, so whatever happens next (no data, parse error),
        // later calls find it non-null and skip loading. Each process therefore loads at most
        // once. Callers must hold the lock.
        if (loadedStat == null) { //没有读取过
            loadedStat = new DynamicStatisticsHelper();

            try {
                KeyValueStore store = KeyValueStore.open(new File(statDirPath));
                String json = store.get(jsonKey);
                // With nothing stored, the fresh empty helper is used and loadFailed stays false,
                // so later saves work normally.
                if (json == null) { //没有存过
                    return;
                }

                // Gson leaves any list missing from the JSON as null, and it is assigned as null,
                // which is why the debug checks below test each list before looping.
                StatSnapshot snapshot = new Gson().fromJson(json, StatSnapshot.class);
                loadedStat.dailyCounts = snapshot.dynamicVisitRecords;
                loadedStat.dynamicRecords = snapshot.dynamicShowRecords;
                loadedStat.feedbackRecords = snapshot.scrollUpEvents;
                loadedStat.otherFeedbackRecords = snapshot.scrollDownEvents;
                loadedStat.playRecords = snapshot.dynamicReplyRecords;
                loadedStat.exposeRecords = snapshot.dynamicLikeRecords;
                loadedStat.browseRecords = snapshot.detailVisitRecords;

                // Debug builds only: records whose time or id is zero are logged by list name but
                // kept.
                if (DebugLog.isDebug) {
                    if (loadedStat.dailyCounts != null) {
                        for (SegmentDraft record : loadedStat.dailyCounts) {
                            if (record.time == 0) {
                                DebugLog.log("log.test.stat.err", "dynamicVisittingRecords");
                            }
                        }
                    }

                    if (loadedStat.dynamicRecords != null) {
                        for (TimeSpanBuilder record : loadedStat.dynamicRecords) {
                            if (record.time == 0) {
                                DebugLog.log("log.test.stat.err", "dynamicShowingRecords");
                            }
                        }
                    }

                    if (loadedStat.feedbackRecords != null) {
                        for (SwitchItem record : loadedStat.feedbackRecords) {
                            if (record.id == 0) {
                                DebugLog.log("log.test.stat.err", "scrollingUpEvents");
                            }
                        }
                    }

                    if (loadedStat.otherFeedbackRecords != null) {
                        for (SwitchItem record : loadedStat.otherFeedbackRecords) {
                            if (record.id == 0) {
                                DebugLog.log("log.test.stat.err", "scrollingDownEvents");
                            }
                        }
                    }

                    if (loadedStat.playRecords != null) {
                        for (RepeatedTimeSpan record : loadedStat.playRecords) {
                            if (record.time == 0) {
                                DebugLog.log("log.test.stat.err", "dynamicReplyingingRecords");
                            }
                        }
                    }

                    if (loadedStat.exposeRecords != null) {
                        for (TimeSpanRecord record : loadedStat.exposeRecords) {
                            if (record.time == 0) {
                                DebugLog.log("log.test.stat.err", "dynamicLikingRecords");
                            }
                        }
                    }

                    if (loadedStat.browseRecords != null) {
                        for (TimeSpan record : loadedStat.browseRecords) {
                            if (record.time == 0) {
                                DebugLog.log("log.test.stat.err", "detailVisittingRecords");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from opening the store or parsing blocks all later saves, so the
                // stored file is never replaced by in-memory data that never included it.
                loadFailed = true;
                DebugLog.e(e);
                return;
            }
        }
        // Also runs when data was already loaded, so it then logs a near-zero time.
        if (DebugLog.isDebug) {
            DebugLog.log("log.test.dynamic.stat", (System.currentTimeMillis() - time) + " million seconds it takes");
        }
    }

    /**
     * 保存文件
     */
    public void saveStatToFile() {

        // Runs on an io thread and returns at once; callers get no signal when or whether the
        // write finished.
        rx.Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object item) {
                synchronized (DynamicStatManager.lock) { //与写入数据加锁保持一致
                    // A null helper means no record method has run since start, so there is
                    // nothing new to store.
                    if (loadedStat != null && !loadFailed) { //只有被使用过才存储
                        // Gson uses the snapshot's field names as JSON keys, so this mapping must
                        // mirror the one in loadStatFromFile; for example, dailyCounts goes out as
                        // dynamicVisitRecords and comes back from it.
                        StatSnapshot snapshot = new StatSnapshot();
                        snapshot.dynamicVisitRecords = loadedStat.dailyCounts;
                        snapshot.dynamicShowRecords = loadedStat.dynamicRecords;
                        snapshot.scrollUpEvents = loadedStat.feedbackRecords;
                        snapshot.scrollDownEvents = loadedStat.otherFeedbackRecords;
                        snapshot.dynamicReplyRecords = loadedStat.playRecords;
                        snapshot.dynamicLikeRecords = loadedStat.exposeRecords;
                        snapshot.detailVisitRecords = loadedStat.browseRecords;

                        try {
                            String json = new Gson().toJson(snapshot);
                            String hash = Md5Utils.getMd5(json); //该段json数据的hash值
                            // For example, two saves with no record call between them produce the
                            // same MD5, and the second skips the write.
                            if (lastSavedHash == null || !TextUtils.equals(hash, lastSavedHash)) { //内容有变化才进行存储
                                File dir = new File(statDirPath);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }

                                KeyValueStore store = KeyValueStore.open(dir);
                                store.put(jsonKey, json); //存储
                                // Updated only after put returns, so a failed write keeps the old
                                // hash and the next save tries again.
                                lastSavedHash = hash;
                            }
                        } catch (Exception e) {
                            DebugLog.e(e);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    //组装统计数据
    public Object buildStatMap(CommentFollowManager followManager) {
        // Blocks the calling thread while an io task holds the lock. Loading is not triggered
        // here, so before any record call this returns an empty string even when stored data
        // exists; otherwise it returns a map whose "stat" entry holds eight named lists.
        synchronized (DynamicStatManager.lock) {
        if (loadedStat != null) {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> stats = new HashMap<>();
            map.put("stat", stats);

            stats.put("detail", loadedStat.getBrowseRecords());
            stats.put("like", loadedStat.getExposeRecords());
            stats.put("rly", loadedStat.getPlayRecords());
            // Unlike the other entries, this one is derived with the follow manager passed in.
            stats.put("exp", loadedStat.collectFollowedDynamics(followManager));
            stats.put("up", loadedStat.getFeedbackStats());
            stats.put("down", loadedStat.getOtherFeedbackStats());
            stats.put("access", loadedStat.getDailyCounts());
            stats.put("fsong", loadedStat.getRecentFeeds());

            return map;
        } else {
            return "";
        }
        }
    }

    /**
     * Each record method follows the same pattern: the work is posted to the io scheduler and runs
     * later on another thread, and errors thrown inside are only logged.
     */
    public void recordVisit(final DynamicEntity dynamicEntity) {
        rx.Observable.just(dynamicEntity).observeOn(Schedulers.io()).subscribe(new Action1<DynamicEntity>() {
            @Override
            public void call(DynamicEntity item) {
                // Loading inside the lock before the update guarantees loadedStat is non-null and
                // that stored data is read before the first change is applied.
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    loadedStat.recordBrowse(item);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * A shown entry goes to the helper's recordExpose.
     */
    public void recordShow(final DynamicEntity dynamic) {
        rx.Observable.just(dynamic).observeOn(Schedulers.io()).subscribe(new Action1<DynamicEntity>() {
            @Override
            public void call(DynamicEntity item) {
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    loadedStat.recordExpose(item);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * A reply goes to the helper's recordPlay.
     */
    public void recordReply(final DynamicEntity dynamic) {
        rx.Observable.just(dynamic).observeOn(Schedulers.io()).subscribe(new Action1<DynamicEntity>() {
            @Override
            public void call(DynamicEntity item) {
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    loadedStat.recordPlay(item);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    public void recordEntities(final ArrayList<DynamicEntity> entities) {
        rx.Observable.<ArrayList<DynamicEntity>>just(entities).observeOn(Schedulers.io()).subscribe(new Action1<ArrayList<DynamicEntity>>() {
            @Override
            public void call(ArrayList<DynamicEntity> item) {
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    // addDynamics and then validateDynamics run in one lock hold, so no other task
                    // sees the helper between the two steps.
                    loadedStat.addDynamics(item);
                    loadedStat.validateDynamics(item);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * The flag is captured by the task and passed to recordFeedback when the task runs.
     */
    public void setCollectFlag(final boolean isCollect) {
        rx.Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object item) {
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    loadedStat.recordFeedback(isCollect);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * The flag is passed to recordOtherFeedback on the io thread.
     */
    public void setReportFlag(final boolean isReported) {
        rx.Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object item) {
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    loadedStat.recordOtherFeedback(isReported);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * The task only loads and calls recordDailyCount; nothing in this method clears the stored or
     * loaded lists.
     */
    public void resetStat() {
        rx.Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object item) {
                synchronized (DynamicStatManager.lock) {
                    loadStatFromFile();
                    loadedStat.recordDailyCount();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    //用于json序列化的快照类
    private class StatSnapshot {
        /**
         * These field names are the JSON keys of the stored snapshot; renaming one makes existing
         * saved data load as null for that list.
         */
        List<SegmentDraft> dynamicVisitRecords;
        List<TimeSpan> detailVisitRecords;
        List<RepeatedTimeSpan> dynamicReplyRecords;
        List<TimeSpanRecord> dynamicLikeRecords;
        List<TimeSpanBuilder> dynamicShowRecords;
        List<SwitchItem> scrollUpEvents;
        List<SwitchItem> scrollDownEvents;
    }

}
