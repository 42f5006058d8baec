/*
 * Persists one TrashCanData per user in a key-value store under the trash-can directory, keyed by
 * the user id or by a fixed key when no user is signed in. Every read goes through loadData, which
 * deserializes the stored object and yields null on any failure. The counting, id-collecting and
 * removal methods each reload the data rather than keeping it between calls, and saveData writes
 * it back and then sends a broadcast.
 */
package com.zaltatro.android.app.player.trashcan;

import android.content.Intent;
import android.util.Pair;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries.SingerEntry;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries.SongEntry;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries.TrashEntry;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CacheObjectInputStream;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TrashCanCache {

    public TrashCanCache() {
    }

    /**
     * Returns null when nothing is stored, when the bytes fail to deserialize, or when the stored
     * object is not a TrashCanData, since the failed cast is caught below.
     */
    public TrashCanData loadData() {
        try {
            KeyValueStore store = openCache();
            if (DebugLog.isEnabled()) {
                DebugLog.log("findbug", getCacheKey());
            }
            TrashCanData object = (TrashCanData) deserialize(store, getCacheKey(), TrashCanData.class);
            if (DebugLog.DEBUG) {
                DebugLog.log("读取数据");
            }
            return object;

        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.log("findbug:" + e.getMessage());
            }
            DebugLog.logException(e);
        }
        if (DebugLog.DEBUG) {
            DebugLog.log("出错了");
        }
        return null;
    }

    /**
     * Reads the raw bytes for the key and rebuilds an object from them with
     * CacheObjectInputStream; a missing key or any read error gives null, and both streams are
     * closed in the finally block however the read ends.
     */
    public Object deserialize(KeyValueStore store, String cacheKey, Class<?> cls) {
        byte[] data = store.getBytes(cacheKey);
        if (data != null) {
            ByteArrayInputStream bin = null;
            ObjectInputStream ois = null;
            try {
                bin = new ByteArrayInputStream(data);
                ois = new CacheObjectInputStream(bin);
                return ois.readObject();
            } catch (Exception e) {
                DebugLog.logException(e);
            } finally {
                if (bin != null) {
                    try {
                        bin.close();
                    } catch (IOException e) {
                        DebugLog.logException(e);
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        DebugLog.logException(e);
                    }
                }
            }
        }
        return null;
    }

    public void saveData(TrashCanData trashCanData) {
        // A null argument writes nothing and sends no broadcast.
        if (trashCanData == null) return;
        // An empty title is replaced by the default string resource before the object is stored.
        if (StringUtils.isEmpty(trashCanData.getTitle()))
            trashCanData.setTitle(KGCommonApplication.getContext().getString(R.string.trash_can_default_title));
        // The whole object replaces whatever was stored under the current user's key, then a
        // broadcast with a fixed action announces the change.
        openCache().put(getCacheKey(), trashCanData);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.rec_black_list"));
    }

    private KeyValueStore openCache() {
        // The directory is created on every open so the store has a place to write even on first
        // use.
        FileUtils2.mkdirs(StoragePaths.getGuessTrashcanDir());
        if (DebugLog.isEnabled()) {
            DebugLog.log("findbug", StoragePaths.getGuessTrashcanDir());
        }
        return KeyValueStore.open(new LocalFile(StoragePaths.getGuessTrashcanDir()));
    }

    private String getCacheKey() {
        // The key follows the signed-in user, so switching accounts switches which trash can is
        // read and written; without a valid user, all data shares one fixed key.
        if (UserPrefs.hasValidUser()) {
            return String.valueOf(UserPrefs.getValidUserId());
        } else {
            return String.valueOf(-120850112);
        }
    }

    /**
     * Gathers the singer ids of SingerEntry items only; no stored data, or a null or empty list,
     * gives an empty set.
     */
    public Set<Integer> collectItemIds() {
        Set<Integer> resultCollection = new HashSet<>();
        TrashCanData trashCanData = loadData();
        if (trashCanData != null) {
            ArrayList<TrashEntry> trashCanItems = trashCanData.getRecommendItems();
            if (trashCanItems != null && trashCanItems.size() > 0) {
                for (int i = 0; i < trashCanItems.size(); i++) {
                    ItemContracts.RecommendSettingAbandonCommonItem item = new ItemContracts.RecommendSettingAbandonCommonItem();
                    if (trashCanItems.get(i) instanceof SingerEntry) {
                        // An exception while reading one id leaves that entry out instead of
                        // ending the loop.
                        try {
                            resultCollection.add(((SingerEntry) trashCanItems.get(i)).getSingerId());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return resultCollection;
    }


    /**
     * Counts song and singer entries in one pass, and entries of any other type are not counted.
     * The pair is (songs, singers): with entries [singer, song, song] it returns first = 2, second
     * = 1.
     */
    public Pair<Integer, Integer> countItems() {
        TrashCanData trashCanData = loadData();
        int singerCount = 0;
        int songCount = 0;
        ArrayList<TrashEntry> trashCanItems;
        if (trashCanData != null &&
                (trashCanItems = trashCanData.getRecommendItems()) != null && trashCanItems.size() > 0)
            for (int i = 0; i < trashCanItems.size(); i++) {
                ItemContracts.RecommendSettingAbandonCommonItem item = new ItemContracts.RecommendSettingAbandonCommonItem();
                if (trashCanItems.get(i) instanceof SingerEntry) {
                    singerCount++;
                } else if (trashCanItems.get(i) instanceof SongEntry) {
                    songCount++;
                }
            }
        return new Pair<>(songCount, singerCount);
    }

    public void removeItems(Collection<String> ids) {
        // Runs on the io scheduler, so the method returns before anything is removed and the
        // caller gets no completion signal.
        Observable.just(ids).subscribeOn(Schedulers.io())
                .subscribe(new Action1<Collection<String>>() {
                    @Override
                    public void call(Collection<String> ids) {
                        TrashCanData trashCanData = loadData();
                        boolean hasReallyDeleted = false;
                        SongEntry deletedSong = null;
                        ArrayList<SongEntry> deletedSongs = new ArrayList<>();
                        if (trashCanData != null && ids != null) {
                            ArrayList<TrashEntry> recommendItems = trashCanData.getRecommendItems();
                            if (recommendItems != null && recommendItems.size() > 0) {
                                // Walks backwards so that removing index i shifts only entries
                                // already visited; with hashes [a, b, c] and ids {a, c}, index 2
                                // and then index 0 are removed and b remains.
                                for (int i = recommendItems.size() - 1; i >= 0; i--) {
                                    if ((recommendItems.get(i) instanceof SongEntry) &&
                                            ids.contains(((SongEntry) recommendItems.get(i)).getSongHash())) {
                                        hasReallyDeleted = true;
                                        deletedSong = (SongEntry) recommendItems.remove(i);
                                        deletedSongs.add(deletedSong);
                                    }
                                }
                            }
                            // Only when at least one song matched are the removed songs passed to
                            // DislikeHelper.blacklistSong and the trimmed data saved, so a call
                            // that matches nothing writes nothing and sends no broadcast.
                            if (hasReallyDeleted) {
                                for (SongEntry song : deletedSongs) {
                                    DislikeHelper.blacklistSong(song);
                                }
                                saveData(trashCanData);
                            }
                        }
                    }
                });
    }
}
