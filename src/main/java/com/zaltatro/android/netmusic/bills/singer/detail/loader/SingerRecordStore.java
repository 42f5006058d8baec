/*
 * Adds singers to or removes them from a blacklist, mirrors each successful change into a local
 * trash-can cache, and reads the singer entries back from that cache. The public methods do their
 * work on an IO thread through a one-shot RxJava Observable and deliver the result to the given
 * callbacks on the Android main thread. The blacklist call comes first, and the cache is touched
 * only when it reports success, so a failed blacklist change leaves the cache as it was. Every
 * cache method loads a fresh TrashCanCache, edits the loaded TrashCanData and saves it back.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.recommend.black.BlackEntry;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingerRecordStore
{
    // remove == true takes the singer off the blacklist, otherwise the singer is added to it
    public static Subscription updateRecord(final boolean remove, final int singerId, final String name,
            Action1<Boolean> onSuccess, Action1<Throwable> onError)
    {
        // The entry is built on the caller's thread and stamped with the current time, and the
        // same entry serves both the add and the remove path.
        final BlackEntry entry = DislikeHelper.createSingerBlacklistItem(System.currentTimeMillis(),
                singerId, name);

        // The emitted value is ignored and only triggers the map step on the IO scheduler. The
        // returned Subscription lets the caller cancel delivery.
        return rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>()
                {
                    @Override
                    public Boolean call(String s)
                    {
                        // Removal path: the local cache entry is deleted only after the blacklist
                        // reports the item removed, and the blacklist result is passed on
                        // unchanged.
                        if (remove) {
                            boolean isSuccess =
                                    BlackListManager.getInstance(20)
                                            .removeItem((BlackItem) entry);
                            if (isSuccess) {
                                removeRecordLocally(singerId);
                            }
                            return isSuccess;
                        }
                        // Add path: a false result skips the cache write entirely and reaches
                        // onSuccess as false. Exceptions thrown here reach onError instead.
                        boolean isSuccess = BlackListManager.getInstance(20)
                                .addItem((BlackItem) entry);
                        if (isSuccess) {
                            addRecordLocally(singerId, name);
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    /**
     * Shorthand for updateRecord with remove set to false, so the singer is added.
     */
    public static Subscription saveRecord(int singerId, String name, Action1<Boolean> onSuccess,
                                       Action1<Throwable> onError) {
        return updateRecord(false, singerId, name, onSuccess, onError);
    }

    /**
     * Delivers the cached singer entries on the main thread. The list is never null, and an empty
     * or missing cache yields an empty list.
     */
    public static Subscription loadRecords(Action1<List<TrashEntries.SingerEntry>> onSuccess,
            Action1<Throwable> onError)
    {
        return rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<TrashEntries.SingerEntry>>()
                {
                    @Override
                    public List<TrashEntries.SingerEntry> call(String s)
                    {
                        return SingerRecordStore.readRecords();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    private static void addRecordLocally(int singerId, String name)
    {
        TrashCanCache localCache = new TrashCanCache();
        TrashCanData cacheData = localCache.loadData();
        // A missing cache starts from an empty TrashCanData, which is still saved at the end even
        // when no entry gets added.
        if (cacheData == null)
            cacheData = new TrashCanData();
        TrashEntries.SingerEntry singerCacheEntry = new TrashEntries.SingerEntry();
        singerCacheEntry.setTime(System.currentTimeMillis());
        singerCacheEntry.setSingerId(singerId);
        singerCacheEntry.setSingerName(name);
        // Entries with a blank name or a singer id of 0 are not added, but the loaded data is
        // saved anyway.
        if (!StringUtils.isBlank(singerCacheEntry.getSingerName())
                && (singerCacheEntry.getSingerId() != 0)
                && !TextUtils.isEmpty(singerCacheEntry.getSingerName()))
        {
            // The duplicate check compares singer ids across the SingerEntry items only, and other
            // entry types in the same list are skipped.
            boolean isContain = false;
            for (int i = 0; i < cacheData.getRecommendItems().size(); i++)
            {
                if ((cacheData.getRecommendItems().get(i) instanceof TrashEntries.SingerEntry))
                {
                    TrashEntries.SingerEntry itemCacheEntry = (TrashEntries.SingerEntry)cacheData.getRecommendItems()
                            .get(i);
                    if (itemCacheEntry.getSingerId() == singerCacheEntry.getSingerId())
                    {
                        isContain = true;
                        break;
                    }
                }
            }
            // New entries go to index 0, so the newest singer comes first. With ids [5, 9] cached,
            // adding 7 gives [7, 5, 9], while adding 9 again leaves the list unchanged.
            if (!isContain)
                cacheData.getRecommendItems().add(0, singerCacheEntry);
        }
        localCache.saveData(cacheData);
    }

    private static void removeRecordLocally(int singerId)
    {
        TrashCanCache localCache = new TrashCanCache();
        TrashCanData cacheData = localCache.loadData();
        // Nothing happens for a missing cache or for a singer id of 0 or below.
        if (cacheData != null)
            if (singerId > 0)
            {
                boolean isRemoved = false;
                ArrayList<TrashEntries.TrashEntry> entries = cacheData.getRecommendItems();
                if (entries != null && entries.size() > 0)
                {
                    // The scan runs from the end and stops at the first hit, so only the match
                    // nearest the end is removed. With ids [3, 8, 3], removing 3 leaves [3, 8].
                    for (int i = entries.size() - 1; i >= 0; i--)
                    {
                        if ((entries.get(i) instanceof TrashEntries.SingerEntry))
                        {
                            TrashEntries.SingerEntry target = (TrashEntries.SingerEntry)entries.get(i);
                            if (singerId == target.getSingerId())
                            {
                                entries.remove(i);
                                isRemoved = true;
                                break;
                            }
                        }
                    }
                }
                // The cache is written back only when an entry was actually removed.
                if (isRemoved)
                    localCache.saveData(cacheData);
            }
    }

    private static List<TrashEntries.SingerEntry> readRecords()
    {
        List<TrashEntries.SingerEntry> records = new ArrayList();
        TrashCanData cacheData = new TrashCanCache().loadData();
        if (cacheData != null)
        {
            // Non-singer entries are filtered out, and the cached order is kept, which is newest
            // first as written by addRecordLocally.
            ArrayList list = cacheData.getRecommendItems();
            if ((list != null) && (list.size() > 0))
                for (int i = 0; i < list.size(); i++)
                    if ((list.get(i) instanceof TrashEntries.SingerEntry))
                        records.add((TrashEntries.SingerEntry)list.get(i));
        }
        return records;
    }
}
