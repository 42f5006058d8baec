/*
 * Singleton that persists each user's banner result and a record for each ad's shows, clicks and
 * closes through two storage objects. It merges cached ads into fresh server results and prunes
 * old records. Its read-modify-write methods synchronize on the instance so concurrent writers
 * don't overwrite each other's changes. The public record and save methods move the work off the
 * main thread before touching storage. Construction schedules the expiry cleanup on the RxJava IO
 * scheduler. LocalAdCache is a snapshot of one user's stored timestamp, interval and ads, built by
 * getAdCache.
 */
package com.zaltatro.android.app.player.toppop.banner;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.ads.player_bannerad.PlayerAdRecordStorage;
import com.zaltatro.android.ads.player_bannerad.PlayerAdV2Storage;
import com.zaltatro.android.ads.player_bannerad.RecordEntity1;
import com.zaltatro.android.ads.player_bannerad.StorageEntity1;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * 广告缓存数据管理
 */

public class PlayerAdStorageDealer extends AdStorageBase {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile PlayerAdStorageDealer instance;

    /**
     * Holds StorageEntity1 entries, each pairing a user id with that user's last
     * PlayerBannerResult.
     */
    private PlayerAdV2Storage bannerStorage;
    /**
     * Holds one RecordEntity1 for each ad, tracking show count, click and close state.
     */
    private PlayerAdRecordStorage recordStorage;


    /**
     * SimpleDateFormat is not thread-safe. It is used only through parseTime from removeExpired,
     * which runs under the instance lock.
     */
    private SimpleDateFormat dateFormat;


    private PlayerAdStorageDealer() {
        bannerStorage = new PlayerAdV2Storage();
        recordStorage = new PlayerAdRecordStorage();
        // Record end_time strings must follow this pattern; any other text parses to 0 and is
        // never pruned.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        /**
         * 10s 定时清理过期记录
         */
        rx.Observable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // Observable.timer emits once, so this cleanup runs a single time, about
                        // 10 seconds after the singleton is built.
                        removeExpired();
                    }
                });
    }

    /**
     * 清理过期记录
     */
    private void removeExpired() {
        // Locks the same monitor as the synchronized save methods, so pruning can't interleave
        // with a record update.
        synchronized (PlayerAdStorageDealer.this) {
            List<RecordEntity1> recordEntity1List = recordStorage.readFile();
            if (recordEntity1List == null || recordEntity1List.isEmpty()) {
                if (DebugLog.enabled)
                    DebugLog.info("PlayerAdStorageDealer", "removeExpired return。because recordEntity1List empty");
                return;
            }

            // Expired records are collected first and removed afterwards, because removing from
            // the list while iterating it would throw ConcurrentModificationException.
            List<RecordEntity1> invaildList = new ArrayList<>();
            for (RecordEntity1 recordEntity1 : recordEntity1List) {
                if (recordEntity1 != null && !TextUtils.isEmpty(recordEntity1.getEnd_time())) {
                    long endTime;
                    // parseTime returns 0 on a parse failure, and the endTime > 0 check below then
                    // keeps that record.
                    endTime = parseTime(dateFormat, recordEntity1.getEnd_time());

                    /**
                     * 14天后的 待删除的记录集合中
                     */
                    if (endTime > 0) {
                        // 14 * 24 * 60 * 60 * 1000 is 1,209,600,000 ms, which still fits in an
                        // int. A record is dropped only when more than 14 days have passed since
                        // its end time.
                        if (System.currentTimeMillis() - endTime > 14 * 24 * 60 * 60 * 1000) {
                            invaildList.add(recordEntity1);
                        }
                    }
                }
            }

            recordEntity1List.removeAll(invaildList);

            if (DebugLog.enabled)
                DebugLog.info("PlayerAdStorageDealer", "recordEntity1List:" + recordEntity1List);

            // The list is written back even when nothing expired.
            recordStorage.saveRecordsSafely(recordEntity1List);
        }
    }

    /**
     * Returns 0 instead of throwing when the text doesn't match the pattern.
     */
    private long parseTime(SimpleDateFormat dateFormat, String timeStr) {
        long millis = 0;
        try {
            millis = dateFormat.parse(timeStr).getTime();
        } catch (ParseException e) {
            DebugLog.logException(e);
        }
        return millis;
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check stops two threads from both constructing.
     */
    public static PlayerAdStorageDealer getInstance() {
        if (instance == null) {
            synchronized (PlayerAdStorageDealer.class) {
                if (instance == null) {
                    instance = new PlayerAdStorageDealer();
                }
            }
        }
        return instance;
    }

    /**
     * Always returns a new cache object. With no stored entry, the timestamp and interval stay -1
     * and the ad list stays empty. When stored ads exist, they are copied and interval stays -1.
     * The interval is read only when the stored ad list is null or empty.
     */
    public LocalAdCache getAdCache(long userId) {
        LocalAdCache localAdCache = new LocalAdCache();
        localAdCache.userId = userId;
        StorageEntity1 storageEntity = bannerStorage.findByUserId(userId);
        if (storageEntity != null && storageEntity.getResult() != null) {
            localAdCache.timestamp = storageEntity.getResult().getTimestamp();
            // 获取缓存的广告列表
            if (storageEntity.getResult().getAds() != null && !storageEntity.getResult().getAds().isEmpty()) {
                List<PlayerBannerResult.PlayerBannerBean> adBeanList = storageEntity.getResult().getAds();
                localAdCache.ads.addAll(adBeanList);
            } else {
                localAdCache.interval = storageEntity.getResult().getInterval();
            }
        }
        return localAdCache;
    }

    /**
     * 将本地缓存的广告合并到服务器返回的结果中
     */
    public boolean combineLocalAds(PlayerBannerResult result, LocalAdCache localCache) {

        // Returns false and leaves result untouched when the server sent no ads or the cache is
        // empty. Otherwise it rewrites result's ad list in place and returns true.
        if (result == null || result.getAds() == null || result.getAds().isEmpty()) {
            if (DebugLog.enabled)
                DebugLog.info("PlayerAdStorageDealer", "combimeLocalToPlayerBannerResult fail! because playerBannerResult not valid");
            return false;
        }

        List<PlayerBannerResult.PlayerBannerBean> localBeanList = new ArrayList<>(localCache.ads);

        if (DebugLog.enabled)
            DebugLog.info("PlayerAdStorageDealer", "localBeanList：" + localBeanList);

        if (localBeanList.isEmpty()) {
            if (DebugLog.enabled)
                DebugLog.info("PlayerAdStorageDealer", "combimeLocalToPlayerBannerResult fail! because localBeanList null");
            return false;
        }

        /**
         * 本地缓存中需要过滤的取消广告id集合
         */
        List<Integer> discardList = result.getDiscard();
        if (DebugLog.enabled)
            DebugLog.info("PlayerAdStorageDealer", "discardList：" + discardList);

        List<PlayerBannerResult.PlayerBannerBean> netBeanList = result.getAds();
        if (DebugLog.enabled)
            DebugLog.info("PlayerAdStorageDealer", "netBeanList：" + netBeanList);

        // Starts from the server's ads, so they keep their order and the cached ads go after them.
        List<PlayerBannerResult.PlayerBannerBean> combileBeanList = new ArrayList<>(result.getAds());

        for (PlayerBannerResult.PlayerBannerBean localBean : localBeanList) {

            if (localBean == null) {
                continue;
            }

            /**
             * 本地广告并不存在于服务器给的广告列表中
             */
            if (!containsAdId(localBean.getId(), netBeanList)) {

                /**
                 * 已被取消，忽略
                 */
                if (containsDiscardId(localBean.getId(), discardList)) {

                } else {
                    // A cached ad is added only if its id is absent from the server list and not
                    // discarded. For example, server ads [1, 2], discard [3] and cached [2, 3, 4]
                    // give [1, 2, 4].
                    combileBeanList.add(localBean);
                }
            }
        }

        if (DebugLog.enabled)
            DebugLog.info("PlayerAdStorageDealer", "combileBeanList：" + combileBeanList);

        // Clearing first is safe because combileBeanList is a separate copy. The caller's result
        // object now carries the merged list.
        result.getAds().clear();
        result.getAds().addAll(combileBeanList);


        return true;
    }

    /**
     * Returns the stored list object itself, or null when the user has no stored result. It does
     * not return an empty list in that case.
     */
    public List<PlayerBannerResult.PlayerBannerBean> getStoredAds(long userId) {
        StorageEntity1 storageEntity1 = bannerStorage.findByUserId(userId);
        List<PlayerBannerResult.PlayerBannerBean> adsRaw = null;
        if (storageEntity1 != null && storageEntity1.getResult() != null) {
            adsRaw = storageEntity1.getResult().getAds();
        }
        return adsRaw;
    }


    /**
     * 存储本地有缓存的结果类
     */
    public void saveResult(final PlayerBannerResult result, final LocalAdCache localCache) {
        // On the main thread, the write is posted to BackgroundExecutor and this returns before
        // anything is saved. On any other thread, it writes synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    storeResult(result, localCache);
                }
            });
        } else {
            storeResult(result, localCache);
        }
    }

    /**
     * Keyed by localCache.userId. The whole stored result for that user is replaced by result, not
     * merged with it.
     */
    public synchronized void storeResult(PlayerBannerResult result, LocalAdCache localCache) {

        if (result == null) {
            if (DebugLog.enabled)
                DebugLog.error("PlayerAdStorageDealer", "resultTostorage fail because playerBannerResult null");
            return;
        }

        if (localCache == null) {
            if (DebugLog.enabled)
                DebugLog.error("PlayerAdStorageDealer", "resultTostorage fail because ownAdsRaw null");
            return;
        }

        long temUserId = localCache.userId;
        List<StorageEntity1> storageEntityList = this.bannerStorage.getRecords();

        // First save ever: start a list holding only this user's entry.
        if (storageEntityList == null || storageEntityList.isEmpty()) {

            if (DebugLog.enabled)
                DebugLog.info("PlayerAdStorageDealer", "resultTostorage method.storageEntityList empty");

            List<StorageEntity1> entities = new ArrayList<>();
            entities.add(new StorageEntity1(temUserId, result));
            this.bannerStorage.saveRecords(entities);
            return;
        }

        if (containsUserId(temUserId, storageEntityList)) {
            StorageEntity1 storageEntity = findByUserId(temUserId, storageEntityList);
            if (storageEntity == null) {
                if (DebugLog.enabled)
                    DebugLog.debug("PlayerAdStorageDealer", "storageEntity null!beyond respect!!!");
                return;
            } else {
                // The entity belongs to the list read from storage, so it is changed in place and
                // the whole list is saved back.
                storageEntity.setResult(result);
                this.bannerStorage.saveRecords(storageEntityList);
                return;
            }
        } else {
            // For a new user, the entry is appended to a copy of the existing list and every
            // user's entry is saved together.
            List<StorageEntity1> newList = new ArrayList<>(storageEntityList);
            newList.add(new StorageEntity1(temUserId, result));
            this.bannerStorage.saveRecords(newList);
        }
    }

    /**
     * Uses the same threading rule as saveResult; recordClickClose and recordClick below follow it
     * too.
     */
    public void recordShow(final PlayerBannerResult.PlayerBannerBean bean) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    saveShow(bean);
                }
            });
        } else {
            saveShow(bean);
        }
    }

    public void recordClickClose(final PlayerBannerResult.PlayerBannerBean bean) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    saveClickClose(bean);
                }
            });
        } else {
            saveClickClose(bean);
        }
    }

    public void recordClick(final PlayerBannerResult.PlayerBannerBean bean) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    saveClick(bean);
                }
            });
        } else {
            saveClick(bean);
        }
    }

    /**
     * Increments the show count on the ad's record, first creating a record from the bean when
     * none exists.
     */
    private synchronized void saveShow(PlayerBannerResult.PlayerBannerBean playerBannerBean) {

        if (playerBannerBean == null) {
            DebugLog.error("PlayerAdStorageDealer", "recordShow2storage fail");
            return;
        }

        // Works on a copy of the stored records and saves that copy at the end.
        List<RecordEntity1> records = new ArrayList<>(recordStorage.readFile());

        RecordEntity1 recordEntity1;

        boolean containsRecord = containsRecord(playerBannerBean, records);

        if (containsRecord) {
            recordEntity1 = findRecordById(playerBannerBean.getId(), records);
        } else {
            recordEntity1 = RecordEntity1.from(playerBannerBean);
        }

        // Fallback so the code below always has a record to update, even when the lookup returns
        // null.
        if (recordEntity1 == null) {
            recordEntity1 = RecordEntity1.from(playerBannerBean);
        }


        // The count is raised before the membership check, so a new record is stored with the
        // count from from() plus one.
        recordEntity1.setHaveShowTimes(recordEntity1.getHaveShowTimes() + 1);
        if (!records.contains(recordEntity1)) {
            records.add(recordEntity1);
        } else {
            // For an existing record, refresh the time window, count and title from the bean so
            // later checks use the server's current values.
            recordEntity1.setStart_time(playerBannerBean.getStart_time());
            recordEntity1.setEnd_time(playerBannerBean.getEnd_time());
            recordEntity1.setCount(playerBannerBean.getCount());
            recordEntity1.setTitle(playerBannerBean.getTitle());
        }

        recordStorage.saveRecordsSafely(records);
    }

    private synchronized void saveClickClose(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
        if (playerBannerBean == null) {
            DebugLog.error("PlayerAdStorageDealer", "recordShow2storage fail");
            return;
        }

        List<RecordEntity1> records = recordStorage.readFile();

        RecordEntity1 recordEntity1;

        boolean containsRecord = containsRecord(playerBannerBean, records);

        if (containsRecord) {
            recordEntity1 = findRecordById(playerBannerBean.getId(), records);
        } else {
            recordEntity1 = RecordEntity1.from(playerBannerBean);
        }

        if (recordEntity1 == null) {
            recordEntity1 = RecordEntity1.from(playerBannerBean);
        }


        // Marks the ad as closed and stamps the close time. Unlike saveShow, an existing record's
        // other fields are not refreshed.
        recordEntity1.setClickClose(true);
        recordEntity1.setClickCloseTime(DisplayIntervalUtil.getCurrentTime());

        if (!records.contains(recordEntity1)) {
            records.add(recordEntity1);
        }

        recordStorage.saveRecordsSafely(records);
    }

    private synchronized void saveClick(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
        if (playerBannerBean == null) {
            DebugLog.error("PlayerAdStorageDealer", "recordShow2storage fail");
            return;
        }

        List<RecordEntity1> records = recordStorage.readFile();

        RecordEntity1 recordEntity1;

        boolean containsRecord = containsRecord(playerBannerBean, records);

        if (containsRecord) {
            recordEntity1 = findRecordById(playerBannerBean.getId(), records);
        } else {
            recordEntity1 = RecordEntity1.from(playerBannerBean);
        }

        if (recordEntity1 == null) {
            recordEntity1 = RecordEntity1.from(playerBannerBean);
        }

        // Only sets the click flag; no click count is kept.
        recordEntity1.setHaveClick(true);

        if (!records.contains(recordEntity1)) {
            records.add(recordEntity1);
        }

        recordStorage.saveRecordsSafely(records);
    }

    /**
     * Reads the records straight from storage each call. LocalAdChecker passes them to the
     * selection step.
     */
    public List<RecordEntity1> getRecords() {
        return recordStorage.readFile();
    }

    /**
     * 仅用于本地缓存
     */
    public static class LocalAdCache {
        /**
         * Defaults to 0 until getAdCache sets it; storeResult uses it as the storage key.
         */
        public long userId;
        /**
         * -1 means no stored result was found for the user.
         */
        private long timestamp;
        /**
         * Set only when a stored result had no ads, otherwise it stays -1.
         */
        private long interval;
        /**
         * Starts as an empty list and is never null after construction.
         */
        private List<PlayerBannerResult.PlayerBannerBean> ads;

        public LocalAdCache() {
            userId = 0;
            timestamp = -1;
            interval = -1;
            ads = new ArrayList<>();
        }

        public long getTimestamp2() {
            return timestamp;
        }

        public long getInterval2() {
            return interval;
        }

        public List<PlayerBannerResult.PlayerBannerBean> getAds2() {
            return ads;
        }

        /**
         * Maps each cached ad id, as a string key, to an object holding the cache timestamp. For
         * ids 7 and 9 with timestamp 100, the result is {"7":{"ts":100},"9":{"ts":100}}. A
         * repeated id overwrites its key. A null cache gives an empty object.
         */
        public static JSONObject toJson(LocalAdCache localCache) {

            JSONObject userAdObject = new JSONObject();

            if (localCache == null) {
                return userAdObject;
            }

            List<PlayerBannerResult.PlayerBannerBean> beanList = localCache.ads;
            for (PlayerBannerResult.PlayerBannerBean bean : beanList) {
                JSONObject adItemObject = new JSONObject();

                try {
                    adItemObject.put("ts", localCache.timestamp);
                    userAdObject.put(String.valueOf(bean.getId()), adItemObject);
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }

            return userAdObject;
        }
    }
}
