/*
 * Stores playlist pages, song lists and "not interested" id lists in named key-value stores
 * ("net_playlist", "net_album", "net_video"), using keys built by joining a prefix and an id.
 * Playlist results are turned into JSON with Gson on the background executor, while song-list
 * strings are written at once on the caller's thread. Each not-interested list is one
 * comma-delimited string that starts and ends with a comma, so a membership check can look for
 * ",id,". A write queued on the executor may not have run yet when a read on the caller's thread
 * looks for it.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

public class PlaylistCache {

    /**
     * 获取缓存的歌单信息
     *
     * @param id 歌单id
     * @return 缓存的结果
     */
    public static String getCachedPlaylist(String id, int page) {
        if (TextUtils.isEmpty(id)) return null;
        // The id is normalized the same way as in cachePlaylist, so reads and writes build the
        // same key. The page number is appended directly: normalized id "X" with page 2 gives key
        // "playlistX2".
        final String tmpId = GlobalIdUtils.withZeroSuffix(id);

        return KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                .get("playlist" + tmpId + page);
    }

    /**
     * 缓存歌单信息
     *
     * @param id   歌单id
     */
    public static void cachePlaylist(String id, boolean isPredefined, final int softId,
                                     final PlaylistNewResult result, final int page) {
        // Nothing is cached for an empty id, a missing or empty data list, or when the first entry
        // has is_pri equal to 1. Only the first entry is checked.
        if (TextUtils.isEmpty(id) || result == null || result.data == null || result.data.isEmpty()
                || result.data.get(0).is_pri == 1) return;
        final String tmpId = GlobalIdUtils.withZeroSuffix(id);

        // Serialization and the store write happen off the caller's thread, so this returns at
        // once, and getCachedPlaylist can miss the entry until the task has run.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                final String json = new Gson().toJson(result);
                if (TextUtils.isEmpty(json)) return;

                KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                        .put("playlist" + tmpId + page, json);

                //如果是获取预定义属性成功, 则存一个软id
                if (isPredefined) {
                    KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                            .put("playlist" + softId + page, json);
                }
            }
        });
    }

    /**
     * 获取缓存的歌曲列表
     */
    public static String getCachedPlaylistMusic(String id) {
        // Passing -1 turns off the album fallback, because only positive album ids are looked up.
        return getCachedMusic(id, -1);
    }

    /**
     * Checks the playlist key in "net_playlist" first. It falls back to the album key in
     * "net_album" only when that value is empty and albumID is positive. It returns null rather
     * than "" when neither has content, so an entry cleared to "" reads as a miss.
     */
    public static String getCachedMusic(String playlistID, int albumID) {
        String result = "";
        if (!TextUtils.isEmpty(playlistID)) {
            result = KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                    .get("music" + playlistID);
            if (!TextUtils.isEmpty(result)) return result;
        }
        if (albumID > 0) {
            result = KeyValueStore.getInstance(KGApplication.getContext(), "net_album")
                    .get("music" + albumID);
            if (!TextUtils.isEmpty(result)) return result;
        }
        return null;
    }

    /**
     * 缓存歌曲列表
     *
     * @param id     歌单id
     */
    public static void cacheMusic(String id, String result, boolean isPredefined) {
        cacheMusic(id, -1, result, isPredefined);
    }

    public static void cacheMusic(String playlistID, int albumID, String result, boolean isPredefined) {
        // Returns without writing when there is nothing to store, or no usable key (empty playlist
        // id and albumID of 0 or less).
        if ((TextUtils.isEmpty(playlistID) && albumID <= 0) || TextUtils.isEmpty(result)) return;

        // A non-empty playlist id wins. When both ids are given, only the "net_playlist" entry is
        // written, which matches the read order in getCachedMusic.
        if (!TextUtils.isEmpty(playlistID)) {
            KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                    .put("music" + playlistID, result);
        } else if (albumID > 0) {
            KeyValueStore.getInstance(KGApplication.getContext(), "net_album")
                    .put("music" + albumID, result);
        }
    }

    /**
     * 用于清除在线歌单歌曲
     */
    public static void clearPlaylistMusic(String id) {
        clearMusic(id, -1);
    }

    /**
     * Clearing writes an empty string instead of removing the key, and getCachedMusic treats that
     * as a miss. The playlist id wins over the album id here too.
     */
    public static void clearMusic(String playlistID, int albumID) {
        if (!TextUtils.isEmpty(playlistID)) {
            KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                    .put("music" + playlistID, "");
        } else if (albumID > 0) {
            KeyValueStore.getInstance(KGApplication.getContext(), "net_album")
                    .put("music" + albumID, "");
        }
    }

    /**
     * 添加不感兴趣的歌单
     */
    public static void addNoInterestPlaylist(final String id) {
        if (TextUtils.isEmpty(id)) return;
        // The read, append and write run on the executor. The first id creates ",id,", and later
        // ids append "id,": adding "5" then "9" gives ",5,9,". Adding an id twice appends it
        // again.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String list = KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                        .get("key_no_interest_playlist");
                if (TextUtils.isEmpty(list)) list = "," + id + ",";
                else list += id + ",";
                KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist").put("key_no_interest_playlist", list);
            }
        });
    }

    /**
     * 是不不感兴趣的歌单
     */
    public static boolean isNoInterestPlaylist(String id) {
        if (TextUtils.isEmpty(id)) return false;
        String list = KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist").get("key_no_interest_playlist");
        if (DebugLog.DEBUG) DebugLog.log("devnpch", "No interest playlist:" + list);
        if (TextUtils.isEmpty(list)) return false;
        // Wrapping the id in commas keeps "5" from matching inside ",15,".
        return list.contains("," + id + ",");
    }

    /**
     * 添加不感兴趣的视频
     */
    public static void addNoInterestVideo(final long id) {
        // Ids of 0 or less are never stored, and isNoInterestVideo reports them as not listed.
        if (id <= 0) return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String list = KeyValueStore.getInstance(KGApplication.getContext(), "net_video")
                        .get("key_no_interest_video");
                if (TextUtils.isEmpty(list)) list = "," + id + ",";
                else list += id + ",";
                KeyValueStore.getInstance(KGApplication.getContext(), "net_video").put("key_no_interest_video", list);
            }
        });
    }

    /**
     * 是否为不感兴趣的视频
     */
    public static boolean isNoInterestVideo(long id) {
        if (id <= 0) return false;
        String list = KeyValueStore.getInstance(KGApplication.getContext(), "net_video").get("key_no_interest_video");
        if (DebugLog.DEBUG) DebugLog.log("devnpch", "No interest video:" + list);
        if (TextUtils.isEmpty(list)) return false;
        return list.contains("," + id + ",");
    }

    /**
     * 添加推荐不感兴趣的歌单
     */
    public static void addRecNoInterestPlaylist(final String id) {
        if (TextUtils.isEmpty(id)) return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String list = KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                        .get("key_rec_no_interest_playlist_" + UserPrefs.getValidUserId());
                if (TextUtils.isEmpty(list)) list = "," + id + ",";
                else list += id + ",";
                KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                        .put("key_rec_no_interest_playlist_" + UserPrefs.getValidUserId(), list);
            }
        });
    }

    /**
     * 是否推荐不感兴趣的歌单
     */
    public static boolean isRecNoInterestPlaylist(String id) {
        if (TextUtils.isEmpty(id)) return false;
        String list = KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist")
                .get("key_rec_no_interest_playlist_" + UserPrefs.getValidUserId());
        if (DebugLog.DEBUG) DebugLog.log("devnpch", "No interest playlist:" + list);
        if (TextUtils.isEmpty(list)) return false;
        return list.contains("," + id + ",");
    }

    public static void clearPlaylistCache() {
        // Wipes the whole "net_playlist" store, including song lists and the not-interested
        // playlist lists, but only when DebugLog.TEST_MODE is set. The "net_album" and "net_video"
        // stores are not touched.
        if (DebugLog.TEST_MODE) {
            KeyValueStore.getInstance(KGApplication.getContext(), "net_playlist").clear();
        }
    }

}
