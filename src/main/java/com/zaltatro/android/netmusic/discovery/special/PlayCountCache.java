/*
 * Keeps a map from item key to play count that is filled by background requests and copied onto
 * model objects. Each load method collects keys of items not yet cached, formed as an id, a dash
 * and the key, and passes them to requestPlayCounts. That method fetches on the io scheduler and
 * merges the result into the map on the main thread, then calls the callback. The apply methods
 * then copy cached counts onto items by key alone, so they see new counts only after the callback
 * has fired.
 */
package com.zaltatro.android.netmusic.discovery.special;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.DiscoveryHomeEntity;
import com.zaltatro.android.netmusic.discovery.network.PlayCountFetcher;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayCountCache {
    /**
     * Stays null until the first non-null fetch result and is merged only on the main thread.
     * Every load method skips keys already held here, and every apply method reads from it.
     */
    private HashMap<String, Long> playCounts;
    /**
     * Holds the subscription of the most recent request; each call to requestPlayCounts replaces
     * it.
     */
    private Subscription loadSubscription;

    public void clearCache() {
        if (playCounts != null) {
            playCounts.clear();
        }
    }

    public void loadSongPlayCounts(List<DiscoveryHomeEntity.ModuleEntity> entities, Callback callback) {
        if (CollectionUtils.isEmpty(entities)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (DiscoveryHomeEntity.ModuleEntity entity : entities) {
            if (entity == null) {
                continue;
            }
            String key;
            long suid;
            if (entity.playlist != null) {
                key = entity.playlist.url;
                suid = entity.playlist.duration;
            } else if (entity.videoList != null) {
                key = entity.videoList.key;
                suid = entity.videoList.id;
            } else {
                continue;
            }
            // The cache is checked by the key alone, while the requested string adds the id
            // prefix.
            if (playCounts != null && playCounts.containsKey(key)) {
                continue;
            }
            // Caps one request at 30 keys. With 45 uncached entities only the first 30 are sent,
            // and the rest wait for a later call.
            if (keys.size() >= 30) {
                break;
            }
            // For example, a suid of 12 and a key of abc give 12-abc.
            keys.add(suid + "-" + key);
        }
        requestPlayCounts(keys, callback);
    }

    public void loadGroupPlayCounts(List<DiscoveryHomeEntity.ColumnEntity> columnEntities, Callback callback) {
        if (CollectionUtils.isEmpty(columnEntities)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (DiscoveryHomeEntity.ColumnEntity entity : columnEntities) {
            if (entity == null || CollectionUtils.isEmpty(entity.songs)) {
                continue;
            }
            for (DiscoveryHomeEntity.SongEntity songEntity : entity.songs) {
                if (songEntity == null) {
                    continue;
                }
                if (playCounts != null && playCounts.containsKey(songEntity.url)) {
                    continue;
                }
                // This break leaves only the inner loop, but every later column breaks at its
                // first uncached song, because the size stays at 30.
                if (keys.size() >= 30) {
                    break;
                }
                keys.add(songEntity.duration + "-" + songEntity.url);
            }
        }
        requestPlayCounts(keys, callback);
    }

    public void loadItemPlayCounts(List<? extends CategorySpecialResult.SpecialItem> items, Callback callback) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        List<List<String>> list = new ArrayList<>();
        // Keys are sent in batches of at most 30 per request
        for (CategorySpecialResult.SpecialItem item : items) {
            if (item == null) {
                continue;
            }
            if (playCounts != null && playCounts.containsKey(item.key)) {
                continue;
            }
            // A full batch is closed and a new one is started. For example, 65 uncached items give
            // batches of 30, 30 and 5.
            if (keys.size() >= 30) {
                list.add(keys);
                keys = new ArrayList<>();
            }
            keys.add(item.suid + "-" + item.key);
        }
        // Keeps the last, partly filled batch.
        if (keys.size() > 0) {
            list.add(keys);
        }
        // Each batch is its own request and calls the callback on its own. Only the last batch's
        // subscription stays in loadSubscription.
        for (int i = 0; i < list.size(); i++) {
            requestPlayCounts(list.get(i), callback);
        }
    }

    public void loadBillPlayCounts(List<AlbumSong> items, Callback callback) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (AlbumSong item : items) {
            if (item == null) {
                continue;
            }
            if (playCounts != null && playCounts.containsKey(item.getDisplayName())) {
                continue;
            }
            if (keys.size() >= 30) {
                break;
            }
            keys.add(item.getAddTime() + "-" + item.getDisplayName());
        }
        requestPlayCounts(keys, callback);
    }

    public void loadPlaylistPlayCounts(List<Playlist> items, Callback callback) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (Playlist item : items) {
            // playlistKey returns an empty string for a null item, so a null item is skipped here
            // whichever check catches it.
            String key = playlistKey(item);
            if (item == null || TextUtils.isEmpty(key)) {
                continue;
            }
            if (playCounts != null && playCounts.containsKey(key)) {
                continue;
            }
            if (keys.size() >= 30) {
                break;
            }
            keys.add(item.getObjectId() + "-" + key);
        }
        requestPlayCounts(keys, callback);
    }

    /**
     * An empty or null key list starts no request, and the callback is not called.
     */
    public void requestPlayCounts(final List<String> keys, final Callback callback) {
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        // The subscriber runs after subscribe has returned, so it reads its own subscription
        // through this array, which is filled by the assignment below.
        final Subscription[] ownSubscription = new Subscription[1];
        // The single null item only starts the chain. The fetch itself runs on the io scheduler.
        ownSubscription[0] = loadSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, HashMap<String, Long>>() {
            @Override
            public HashMap<String, Long> call(Object obj) {
                return new PlayCountFetcher().fetchPlayCounts(keys);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HashMap<String, Long>>() {
            @Override
            public void call(HashMap<String, Long> map) {
                // On a null result nothing is merged, the callback is not called and the
                // subscription is kept.
                if (map != null) {
                    if (playCounts == null) {
                        // The first result becomes the cache itself. Later results overwrite
                        // counts for keys already present.
                        playCounts = map;
                    } else {
                        playCounts.putAll(map);
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                    // This is the subscription of the most recent call, which may be a later
                    // request than this one, so it is released only when it is this request's.
                    if (loadSubscription != null && loadSubscription == ownSubscription[0]) {
                        loadSubscription.unsubscribe();
                    }
                }
            }
        });
    }

    public void applyBillPlayCounts(List<AlbumSong> songs) {
        if (playCounts == null) {
            return;
        }
        // songs must not be null once the cache exists, because it is iterated without a check.
        for (AlbumSong song : songs) {
            if (song == null || !playCounts.containsKey(song.getDisplayName())) {
                continue;
            }
            song.setPlayCount(playCounts.get(song.getDisplayName()));
        }
    }

    public void applyItemPlayCounts(List<CategorySpecialResult.SpecialItem> items) {
        if (playCounts == null) {
            return;
        }
        for (CategorySpecialResult.SpecialItem item : items) {
            if (item == null || !playCounts.containsKey(item.key)) {
                continue;
            }
            item.playCount = playCounts.get(item.key);
        }
    }

    public void applyDiscoveryItemPlayCounts(List<DiscoveryRecRequest.RecPlaylistItem> playCountItems) {
        if (playCounts == null || CollectionUtils.isEmpty(playCountItems)) {
            return;
        }
        // Each RecPlaylistItem is read as a SpecialItem, and its key and playCount are used.
        for (CategorySpecialResult.SpecialItem song : playCountItems) {
            if (song == null || !playCounts.containsKey(song.key)) {
                continue;
            }
            song.playCount = playCounts.get(song.key);
        }
    }

    public void applySongPlayCounts(List<DiscoveryHomeEntity.ModuleEntity> entities) {
        if (playCounts == null) {
            return;
        }
        // Unlike loadSongPlayCounts, this loop does not skip null entities.
        for (DiscoveryHomeEntity.ModuleEntity entity : entities) {
            if (entity.playlist != null) {
                if (playCounts.containsKey(entity.playlist.url)) {
                    // The count is stored in the playlist's fileHash field.
                    entity.playlist.fileHash = playCounts.get(entity.playlist.url).longValue();
                }
            } else if (entity.videoList != null) {
                if (playCounts.containsKey(entity.videoList.key)) {
                    // intValue drops the high bits of counts beyond the int range.
                    entity.videoList.playCount = playCounts.get(entity.videoList.key).intValue();
                }
            }
        }
    }

    public void applyGroupPlayCounts(List<DiscoveryHomeEntity.ColumnEntity> columnEntities) {
        if (CollectionUtils.isEmpty(columnEntities) || playCounts == null) {
            return;
        }
        for (DiscoveryHomeEntity.ColumnEntity entity : columnEntities) {
            if (entity == null || CollectionUtils.isEmpty(entity.songs)) {
                continue;
            }
            for (DiscoveryHomeEntity.SongEntity songEntity : entity.songs) {
                if (songEntity == null || !playCounts.containsKey(songEntity.url)) {
                    continue;
                }
                // A group song's count is stored in its fileHash field.
                songEntity.fileHash = playCounts.get(songEntity.url);
            }
        }
    }

    public void applyPlaylistPlayCounts(List<Playlist> items) {
        // Also returns early while the cache is empty.
        if (CollectionUtils.isEmpty(items) || playCounts == null || playCounts.isEmpty()) {
            return;
        }
        for (Playlist item : items) {
            if (item == null || !playCounts.containsKey(playlistKey(item))) {
                continue;
            }
            // The count is stored as the playlist's modify time.
            item.setModifyTime(playCounts.get(playlistKey(item)).longValue());
        }
    }

    /**
     * A collected playlist with a global id uses that id passed through withZeroSuffix. Any other
     * playlist with a global id uses the plain id, then a nonzero type flag as text. Otherwise the
     * key is empty.
     */
    private String playlistKey(Playlist item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.getGlobalId())) {
            if (item.isCollected()) {
                return GlobalIdUtils.withZeroSuffix(item.getGlobalId());
            }
            return item.getGlobalId();
        }
        if (item.getTypeFlag() != 0) {
            return String.valueOf(item.getTypeFlag());
        }
        return "";
    }

    /**
     * The cache is not checked here, so the request keys of the first 30 non-null items are sent
     * on every call.
     */
    public void loadCountItems(Collection<? extends CountItem> items, Callback callback) {
        if (items == null || items.size() == 0) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (CountItem item : items) {
            if (item == null) {
                continue;
            }
            if (keys.size() >= 30) {
                break;
            }
            keys.add(item.getRequestKey());
        }
        requestPlayCounts(keys, callback);
    }

    /**
     * Matches items by getCacheKey, not by the request key that was sent.
     */
    public void applyCountItems(Collection<? extends CountItem> items) {
        if (playCounts == null) {
            return;
        }
        for (CountItem item : items) {
            if (item == null || !playCounts.containsKey(item.getCacheKey())) {
                continue;
            }
            item.setPlayCount(playCounts.get(item.getCacheKey()).longValue());
        }
    }

    /**
     * Called on the main thread after each non-null result has been merged.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * The cache key reads the count back after a fetch, and the request key is the string sent to
     * the fetcher.
     */
    public interface CountItem {
        String getCacheKey();

        String getRequestKey();

        void setPlayCount(long playCount);
    }
}
