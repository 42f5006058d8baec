package com.zaltatro.android.app.player.recommend.cache;

import android.util.LruCache;

import com.zaltatro.android.app.player.recommend.data.SimilarSongResult;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

/**
 * Keeps the last pages of similar songs and hot playlists that the player's recommend area
 * loaded, by the song (and page) they are for, so that showing the same song again asks nothing.
 */
public class RecommendCache {

    private static final int MAX_ENTRIES = 20;

    private static volatile RecommendCache instance;

    private final LruCache<String, SimilarSongResult> similar = new LruCache<>(MAX_ENTRIES);
    private final LruCache<String, BillInfo.Section> hot = new LruCache<>(MAX_ENTRIES);

    public static RecommendCache getInstance() {
        if (instance == null) {
            synchronized (RecommendCache.class) {
                if (instance == null) {
                    instance = new RecommendCache();
                }
            }
        }
        return instance;
    }

    /** The key of a page of similar songs: the song, the page and its size, and the kind of recommendation. */
    public static String buildSimilarKey(String hash, long albumId, int page, int pageSize, int type) {
        return "similar_" + hash + "_" + albumId + "_" + page + "_" + pageSize + "_" + type;
    }

    /** The key of the hot playlists of a song. */
    public static String buildHotKey(String hash) {
        return "hot_" + hash;
    }

    public SimilarSongResult getSimilar(String key) {
        return key == null ? null : similar.get(key);
    }

    public void putSimilar(String key, SimilarSongResult result) {
        if (key != null && result != null) {
            similar.put(key, result);
        }
    }

    public BillInfo.Section getHot(String key) {
        return key == null ? null : hot.get(key);
    }

    public void putHot(String key, BillInfo.Section section) {
        if (key != null && section != null) {
            hot.put(key, section);
        }
    }
}
