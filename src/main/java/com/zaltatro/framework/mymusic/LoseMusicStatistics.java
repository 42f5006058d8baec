/*
 * Detects songs that seem to have vanished and reports them as statistics events. It does this by
 * comparing counts saved earlier with counts read now from the local music scan and the playlist
 * database. Local totals and missing-file totals are stored as ints in preferences. Per-user
 * favourite and playlist totals are stored as a JSON array in preferences, and per-list counts are
 * stored as a JSON array string in CloudPlaylistPrefs under the current user id. The save methods
 * must have run once before a check can find a positive baseline to compare against. Any confirmed
 * loss also goes through notifyLoseEvent, which posts a LoseSongEvent only while CommonStats flag
 * 129 is unset.
 */
package com.zaltatro.framework.mymusic;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.mymusic.cloudlist.event.LoseSongEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.log.FileLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and all persistence goes through
 * PreferenceUtils, KeyValueStore and CloudPlaylistPrefs.
 */
public class LoseMusicStatistics {

    /**
     * The key picks the counter. For "before_local_music_num" it reports a drop from a positive
     * total to zero. For "before_no_exist_music_num" it reports a rise in missing files, and
     * localCacheBatch must then be non-null because its songsText is read. Any other key is read
     * and then ignored.
     */
    public static void traceLoseLocalMusic(String key, int nowNum, LoseSongBatch localCacheBatch) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The default of 0 means a counter that was never saved cannot trigger the local-loss
        // branch, which needs beforeNum > 0.
        int beforeNum = PreferenceUtils.getInt(KGCommonApplication.getContext(),
                key, 0);

        if (key.equals("before_local_music_num")) {
            FileLog.debug("LocalLost", "traceLoseLocalMusicStatistics() beforeNum = " + beforeNum + ", nowNum: " + nowNum);

            // For example, beforeNum 150 and nowNum 0 traces the event with 150 and the saved
            // top-20 string. beforeNum 0 and nowNum 0 traces nothing.
            if (beforeNum > 0 && nowNum == 0) {
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.LOSE_LOCAL_MUSIC)
                        .setIvar1(String.valueOf(beforeNum))
                        .setSvar1(getTop20LocalMusicCache()));
                FileLog.debug("LocalLost", "traceLoseLocalMusicStatistics() 确认丢歌 , beforeNum: " + beforeNum + ", nowNum: " + nowNum);

                // Type 12 is the local-music loss, next to 10 for favourites and 11 for collected
                // lists used further down.
                notifyLoseEvent(12);
            }

            // The new total is saved whether or not a loss was traced, so the next call compares
            // against this scan.
            saveTotalNum(nowNum);
        } else if (key.equals("before_no_exist_music_num")) {
            if (DebugLog.isDebug) {
                DebugLog.debug("dev_song", "before ： " + beforeNum + " now： " + nowNum);
            }
            // Only a rise is reported. For example, before 5 and now 2 traces nothing but still
            // stores 2 below, so a later rise to 4 is reported again.
            if (nowNum > beforeNum) {
                String nowDate = DateUtils2.getCurrentDate();
                // 一个新的丢歌里面存了，歌名，丢歌时间和歌的总数。
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceEvent.LOSE_NO_EXIST_MUSIC)
                        .setSvar1(localCacheBatch.songsText)
                                .setIvar3(String.valueOf(nowNum))
                                .setSvar2(nowDate));
            }

            // 统计后，保存当前的值即可。
            PreferenceUtils.putInt(KGCommonApplication.getContext(), "before_no_exist_music_num", nowNum);
        }
    }

    /**
     * Acts only when the cached count is positive and the current count is zero. Type 1 traces a
     * favourites loss along with the total row count of PlaylistSongTable. Type 2 traces a
     * collected-list loss and reports code 11829229. Any other type does nothing.
     */
    public static void traceLoseMyFavStatistics(int nowNum, int cacheNum, boolean isSysnc, int type, int functionNum) {
        if (DebugLog.isDebug) {
            DebugLog.debug("LoseMusicStatisticsUtils", "startTraceLoseMyFavStatistics: nowNum:" + nowNum + " isSysnc:" + isSysnc + " type:" + type);
        }
        if (cacheNum > 0 && nowNum == 0) {
            // The RuntimeException is never thrown; it only captures the current call stack as
            // text for the event.
            String suffix = " version: " + functionNum + " cacheNum: " + cacheNum + "  " + Log.getStackTraceString(new RuntimeException("KGLog_StackTrace"));
            switch (type) {
                case 1:
                    final int totalCount = KGPlayListDao.getCount(PlaylistSongTable.CONTENT_URI, null, null);
                    BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.LOSE_MY_FAV_MUSIC).setSvar1(isSysnc ? "1" : "0").setIvar1("total: " + totalCount + suffix));
                    break;
                case 2:
                    BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.LOSE_COLLECT_MUSIC).setSvar1(isSysnc ? "1" : "0").setIvar1(suffix));

                    ExceptionReporter.getInstance().report(11829229);
                    break;
            }
        }
    }

    /**
     * Negative ids are clamped to 0, so every case where getValidUserId is negative shares the
     * single cache entry with userId 0.
     */
    public static long getUserId() {
        long userId = UserPrefs.getValidUserId();
        if (userId < 0) {
            userId = 0;
        }
        return userId;
    }

    /**
     * Returns null for an empty list. Otherwise it collects an identifier for every entry whose
     * file is missing, and up to 20 "hash:path" details for those not already in the previous hash
     * cache. It then replaces that cache with the current identifiers.
     */
    public static LoseSongBatch buildLoseSongBatch(ArrayList<LocalMusic> localMusics) {

        // The loop runs over this copy rather than the caller's list.
        ArrayList<LocalMusic> localMusics2 = new ArrayList<LocalMusic>(localMusics);

        if (localMusics2.size() == 0) {
            return null;
        }
        // 本次保存的丢歌信息
        StringBuilder ls = new StringBuilder();
        StringBuilder lsHash = new StringBuilder();

        // 上次保存的丢歌HASH
        String lostSongHashCache = KeyValueStore.get(KGCommonApplication.getContext()).getString("lose_songs_hash");

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("dev_song", "hash get : " + lostSongHashCache);
        }

        int lsHashCount = 0;
        int count = 0;
        for (LocalMusic music : localMusics2) {
            if (music == null) {
                continue;
            }

            // Uses the hash as the identifier when there is one, and falls back to the file path.
            String name = TextUtils.isEmpty(music.getHashValue()) ? music.getFilePath() : music.getHashValue();

            // 把丢歌放入缓存
            if (!music.isFileExist()) {

                //hash没有长度限制。直接把这次丢的歌的HASH存入。
                lsHash.append(name);
                lsHash.append(",");

                //如果是第一次丢歌，这次信息必须保存
                if (TextUtils.isEmpty(lostSongHashCache)) {
                    // On a first loss (no cached hashes) the first 20 missing songs are detailed;
                    // the limit 20 matches COUNT_ALL.
                    if (count < 20) {
                        count++;
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.debug("dev_song", "string add 1 ： " + music.getDisplayName());
                        }
                        // A single space stands in for a missing hash, so each entry keeps the
                        // "hash:path" shape.
                        ls.append(TextUtils.isEmpty(music.getHashValue()) ? " " : music.getHashValue());
                        ls.append(":");
                        ls.append(music.getFilePath());
                        ls.append(",");
                    }
                }

                // 上次已缓存过HASH时，只记录不在缓存中的歌，最多20首
                if (!TextUtils.isEmpty(lostSongHashCache)) {
                    if (count < COUNT_ALL) {
                        // 缓存中取要存的。如果缓存中已经有这首歌，那这首歌就不用存了。
                        if (!TextUtils.isEmpty(name) && !lostSongHashCache.contains(name)) {
                            count++;
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.debug("dev_song", "string add 2 ： " + music.getDisplayName());
                            }
                            ls.append(TextUtils.isEmpty(music.getHashValue()) ? " " : music.getHashValue());
                            ls.append(":");
                            ls.append(music.getFilePath());
                            ls.append(",");
                        }
                    }
                }

                // Counts every missing file, including ones left out of the detail text by the 20
                // limit or the cache check.
                lsHashCount++;
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("dev_song", "hash add ： " + music.getDisplayName() + " num : " + lsHashCount);
                }
            }
        }

        // The guard matters because deleteCharAt(-1) on an empty builder throws
        // StringIndexOutOfBoundsException.
        if (lsHashCount > 0) {
            // 有丢歌，则最后一个不要“,”。
            lsHash.deleteCharAt(lsHash.length() - 1);
        }
        // count is raised only together with an append, so ls is non-empty whenever this deletion
        // runs.
        if (count > 0) {
            // 有丢歌，则最后一个不要“,”。
            ls.deleteCharAt(ls.length() - 1);
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("dev_song_save", "get2 string: " + ls.toString());
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("dev_song_save", "get2 hash: " + lsHash.toString());
        }


        // For example, 30 missing files on a first loss give count 30 but only 20 entries in
        // songsText. Rerunning with the same 30 gives count 30 and an empty songsText.
        LoseSongBatch loseSongBatch = new LoseSongBatch();
        loseSongBatch.count = lsHashCount;
        loseSongBatch.songsText = ls.toString();

        // The cache is overwritten on every non-empty call, with an empty string when nothing is
        // missing, so a later loss then counts as a first loss again.
        KeyValueStore.get(KGCommonApplication.getContext())
                .putString("lose_songs_hash",
                        lsHash.toString());

        return loseSongBatch;

    }

    /**
     * Returns the first stored entry whose userId equals the clamped id from getUserId. It returns
     * null when nothing is stored or no entry matches.
     */
    public static MyFavNumCache getCacheForCurrentUser() {
        List<MyFavNumCache> list = loadUserCounts();
        if (list == null || list.size() == 0) {
            return null;
        }

        MyFavNumCache result = null;
        long userId = getUserId();
        for (MyFavNumCache cache : list) {
            if (cache != null && cache.userId == userId) {
                result = cache;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null when nothing is stored or the array is empty. userId is read with optLong and
     * so defaults to 0. The two counts are read with getInt, so a missing count throws, and only
     * the entries parsed before the failure are returned.
     */
    public static List<MyFavNumCache> loadUserCounts() {
        List<MyFavNumCache> list;
        String str = PreferenceUtils.getString(KGCommonApplication.getContext(), "user_my_fav_music_and_play_list_num", "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        list = new ArrayList<MyFavNumCache>();
        try {
            JSONArray arr = new JSONArray(str);
            if (arr.length() == 0) {
                return null;
            }
            MyFavNumCache lost;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                lost = new MyFavNumCache();
                lost.userId = json.optLong("userId");
                lost.myFavNum = json.getInt("myFavNum");
                lost.playListNum = json.getInt("playListNum");
                list.add(lost);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return list;
    }

    /**
     * Replaces the whole stored array with this list and skips null entries. A null or empty list
     * leaves the stored value untouched. On a JSONException nothing is written, because the write
     * comes after the loop.
     */
    public static void saveUserCounts(List<MyFavNumCache> list) {
        if (list != null && list.size() != 0) {
            JSONArray arrs = new JSONArray();
            try {
                // 将全部用户记录的缓存都保存起来
                for (MyFavNumCache cache : list) {
                    if (cache == null) {
                        continue;
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.debug("LoseMusicStatisticsUtils", "saveLoseMyFavNumCache userId:" + cache.userId + " myFavNum:" + cache.myFavNum + " playListNum:" + cache.playListNum);
                    }
                    JSONObject json = new JSONObject();
                    json.put("userId", cache.userId);
                    json.put("myFavNum", cache.myFavNum);
                    json.put("playListNum", cache.playListNum);
                    arrs.put(json);
                }
                PreferenceUtils.putString
                        (KGCommonApplication.getContext(), "user_my_fav_music_and_play_list_num", arrs.toString());
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * Sets the baseline that traceLoseLocalMusic reads under the same key.
     */
    public static void saveTotalNum(int num) {
        if (DebugLog.isDebug) {
            DebugLog.debug("LoseMusicStatisticsUtils", "save num of total:" + num);
        }
        FileLog.debug("LocalLost", "saveNumOfTotalToPrefrece() num: " + num);
        PreferenceUtils.putInt(KGCommonApplication.getContext(), "before_local_music_num", num);
    }

    /**
     * The lock covers only handing the task to BackgroundExecutor, not the saveMyFavNum work that
     * follows on the background thread.
     */
    public static synchronized void saveMyFavNumAsync(final int type) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveMyFavNum(type);
            }
        });

    }

    /**
     * Reads playlists with source 1 for user 0 and source 2 otherwise. If no playlists come back
     * it returns early, and the stored counts are left unchanged. Otherwise it finds or creates
     * this user's entry in the shared list, updates it according to type, and saves every user's
     * entry back.
     */
    private static void saveMyFavNum(int type) {
        if (DebugLog.isDebug) {
            DebugLog.debug("LoseMusicStatisticsUtils", "begin startSaveNumOfMyFavToPrefrece,type is :" + type);
        }
        long userId = getUserId();

        ArrayList<Playlist> list;

        if (userId == 0) {
            list = KGPlayListDao.getPlaylists(1, true);
        } else {
            list = KGPlayListDao.getPlaylists(2, true);
        }
        if (list == null || list.size() == 0) {
            return;
        }

        List<MyFavNumCache> userCacheList = loadUserCounts();
        if (userCacheList == null || userCacheList.size() == 0) {
            // 本地无缓存, 创建对象即可，后面会保存
            userCacheList = new ArrayList<MyFavNumCache>();
        }

        // 先把当前用户的缓存对象取出
        MyFavNumCache userCache = null;
        for (MyFavNumCache cache : userCacheList) {
            if (cache != null && cache.userId == userId) {
                userCache = cache;
                break;
            }
        }
        // 当前用户无缓存, 创建对象即可
        if (userCache == null) {
            userCache = new MyFavNumCache();
            userCache.userId = userId;
            // The new entry has to join the shared list so that saveUserCounts writes it out along
            // with the other users' entries.
            userCacheList.add(userCache);
        }

        int total = 0;
        // Lists with a negative id are skipped entirely. The "我喜欢" list is still added into total,
        // so playListNum includes the favourites.
        for (Playlist playlist : list) {
            if (playlist == null || playlist.getListId() < 0) {
                continue;
            }

            // For example, with TYPE_ALL, a "我喜欢" list of 10 songs and another list of 5 give
            // myFavNum 10 and playListNum 15. TYPE_COLLECT keeps the old myFavNum and TYPE_LOCAL
            // keeps the old playListNum.
            if ("我喜欢".equals(playlist.getListName()) && type != TYPE_COLLECT) {
                userCache.myFavNum = playlist.getSongCount();
            }
            total += playlist.getSongCount();
        }

        if (type != TYPE_LOCAL) {
            userCache.playListNum = total;
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("LoseMusicStatisticsUtils", "myFavNum:" + userCache.myFavNum + " playListNum:" + userCache.playListNum + " userId:" + userCache.userId);
        }
        saveUserCounts(userCacheList);
    }


    /**
     * Result of buildLoseSongBatch: songsText holds up to 20 comma-separated "hash:path" entries,
     * and count is the number of all missing files.
     */
    public static class LoseSongBatch {
        public String songsText;
        public int count;
    }

    /**
     * One user's saved totals, read by getCacheForCurrentUser and written by saveMyFavNum through
     * saveUserCounts.
     */
    public static class MyFavNumCache {
        public long userId;
        public int myFavNum;
        public int playListNum;
    }

    // 我的音乐丢歌
    public static int TYPE_ALL = 3;
    /**
     * These values are passed as the type of saveMyFavNum. TYPE_COLLECT skips myFavNum, TYPE_LOCAL
     * skips playListNum, and any other value updates both. The fields are not final.
     */
    public static int TYPE_COLLECT = 2;
    public static int TYPE_LOCAL = 1;

    // 每次最多记录的丢歌条数
    private static final int COUNT_ALL = 20;

    /**
     * Overwrites the whole per-list count array for the raw getValidUserId, not the clamped
     * getUserId.
     */
    public static void savePlaylistCountJson(JSONArray cloudCountArray) {
        FileLog.debug("MyCollectSongLost", "savePlaylistCount() jsonArray: " + cloudCountArray.toString());
        String str = cloudCountArray.toString();
        CloudPlaylistPrefs.getInstance().putCloudUid(UserPrefs.getValidUserId(), str);
    }

    /**
     * Inserts or updates the per-list entry whose listid matches id, stamping count, type, version
     * and the current time in milliseconds. If the stored string fails to parse as a JSON array,
     * the error is logged and no entry is saved.
     */
    public static void savePlaylistCount2(int id, int newSaveCount, String type, int apiFunctionNum) {
        FileLog.debug("MyCollectSongLost", "savePlaylistCount() playlistid: " + id + ", count: " + newSaveCount);
        String str = CloudPlaylistPrefs.getInstance().getCloudUid(UserPrefs.getValidUserId());
        try {
            // This favourites count is written before parsing, so it still takes effect when the
            // array turns out to be unreadable.
            if (id == CloudPlaylistPrefs.getInstance().getFavListId(UserPrefs.getValidUserId()) && ("add".equals(type) || "delete".equals(type) || "all_list".equals(type))) {
                CloudPlaylistPrefs.getInstance().setFavListCount(UserPrefs.getValidUserId(), newSaveCount);
            }
            JSONArray arr = new JSONArray(str);
            boolean contains = false;

            // 1. 发现列表存在，替换它
            for (int i = 0, len = arr.length(); i < len; i++) {
                JSONObject jsonObject = arr.optJSONObject(i);
                if (id == jsonObject.optInt("listid")) {
                    jsonObject.put("count", newSaveCount);
                    jsonObject.put("type", type);
                    jsonObject.put("version", apiFunctionNum);
                    jsonObject.put("time", System.currentTimeMillis());
                    contains = true;
                    break;
                }
            }
            // 2. 列表不存在，添加它
            if (!contains) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("listid", id);
                jsonObject.put("count", newSaveCount);
                jsonObject.put("type", type);
                jsonObject.put("version", apiFunctionNum);
                jsonObject.put("time", System.currentTimeMillis());
                arr.put(jsonObject);
            }

            // 保存
            CloudPlaylistPrefs.getInstance().putCloudUid(UserPrefs.getValidUserId(), arr.toString());
        } catch (JSONException e) {
            FileLog.debug("MyCollectSongLost", "savePlaylistCount() Exception: " + e.getMessage());
            DebugLog.printException(e);
        }
    }

    /**
     * 这是缓存中的总数
     */
    public static int getTotalPlaylistCount() {
        // Sums "count" over all stored entries; entries without a count add 0. A parse failure is
        // logged and returns the sum so far, which is 0 when the string itself fails.
        int total = 0;
        String str = CloudPlaylistPrefs.getInstance().getCloudUid(UserPrefs.getValidUserId());
        try {
            JSONArray arr = new JSONArray(str);
            for (int i = 0, len = arr.length(); i < len; i++) {
                JSONObject jsonObject = arr.optJSONObject(i);
                total += jsonObject.optInt("count");
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return total;
    }

    /**
     * Returns the count of the first entry with this listid. A missing entry and a parse failure
     * both return 0, the same as a list that is really empty.
     */
    public static int getPlaylistCount(int listId) {
        String str = CloudPlaylistPrefs.getInstance().getCloudUid(UserPrefs.getValidUserId());
        try {
            JSONArray arr = new JSONArray(str);
            for (int i = 0, len = arr.length(); i < len; i++) {
                JSONObject jsonObject = arr.optJSONObject(i);
                int jsonListId = jsonObject.optInt("listid");
                if (listId == jsonListId) {
                    return jsonObject.optInt("count");
                }
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return 0;
    }

    /**
     * Rebuilds the array without any entry for playlistid, so duplicates are dropped too. On a
     * parse failure nothing is written.
     */
    public static void deletePlaylistCount2(int playlistid) {
        FileLog.debug("MyCollectSongLost", "deletePlaylistCount() playlistid: " + playlistid);
        String str = CloudPlaylistPrefs.getInstance().getCloudUid(UserPrefs.getValidUserId());
        try {
            JSONArray arr = new JSONArray(str);
            JSONArray newArr = new JSONArray();
            for (int i = 0, len = arr.length(); i < len; i++) {
                JSONObject jsonObject = arr.optJSONObject(i);
                int info = jsonObject.optInt("listid");
                if (playlistid != info) {
                    newArr.put(jsonObject);
                }
            }

            // 保存
            CloudPlaylistPrefs.getInstance().putCloudUid(UserPrefs.getValidUserId(), newArr.toString());
        } catch (JSONException e) {
            FileLog.debug("MyCollectSongLost", "deletePlaylistCount() Exception: " + e.getMessage());
            DebugLog.printException(e);
        }
    }


    /**
     * Returns the string saved under "save_top20_local_music", or "" when it is unset. This is the
     * text traced with a local loss.
     */
    private static String getTop20LocalMusicCache() {
        DebugLog.debug("dev_song_save", "get : " + (PreferenceUtils.getString(KGCommonApplication.getContext(), "save_top20_local_music", "")));
        return PreferenceUtils.getString(KGCommonApplication.getContext(),
                "save_top20_local_music", "");
    }

    /**
     * Element 0 of getFavListInfo is matched against type. Element 1 is used as the list id and
     * element 2 as the version. A trace happens only when the cached count for that list is
     * positive.
     */
    public static void reportMyFavLost(int type, String methodName) {
        int[] favList = KGPlayListDao.getFavListInfo();

        if ((type == favList[0]) && (getPlaylistCount(favList[1]) > 0)) {

            // Svar1 "3" marks this path, and checkAndReportLost uses "4".
            BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.LOSE_MY_FAV_MUSIC_NEW).setSvar1("3").setSvar2(DeviceInfoUtils.getGitVersion()).setIvar1(methodName));
            FileLog.info("MyFavSongLost", "3_Function.LOSE_MY_FAV_MUSIC_NEW: " + methodName);

            // 兜底
            savePlaylistCount2(favList[1], 0, "sql_err", favList[2]);
            notifyLoseEvent(10);
        }
    }

    public static void reportCollectLost(int type, String methodName) {
        // Reports only for type 2 when the cached total is nonzero. Afterwards the stored cloud
        // data is cleared through clearUserPrefs.
        if ((type == 2) && (getTotalPlaylistCount() != 0)) {
            BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.LOSE_COLLECT_MUSIC_NEW).setSvar1("3").setSvar2(DeviceInfoUtils.getGitVersion()).setIvar1(methodName));
            FileLog.info("MyCollectSongLost", "3_Function.LOSE_COLLECT_MUSIC_NEW: " + methodName);

            // 兜底
            CloudPlaylistPrefs.getInstance().clearUserPrefs();
            notifyLoseEvent(11);
        }
    }

    /**
     * 检测我的音乐(收藏)及我喜欢相关的“确认”丢歌，并记录
     */
    public static boolean checkAndReportLost() {

        //如果有歌单未上传成功，那么这个歌单的数量是不准确的。不能作为丢歌依据
        int count = PlaylistOfflineDao.getPendingCount();
        if (count != 0) {
            return false;
        }
        // A failed last sync also makes the cached counts unreliable, so no loss is judged then.
        if (!CloudPlaylistPrefs.getInstance().isSyncSucc(UserPrefs.getValidUserId())) {
            return false;
        }
        String str = CloudPlaylistPrefs.getInstance().getCloudUid(UserPrefs.getValidUserId());
        // With no cached counts there is nothing to compare yet, so the loop also fills the array
        // from the database and it is saved as the baseline at the end.
        boolean isEmptyString = TextUtils.isEmpty(str);

        JSONArray array = new JSONArray();

        int cloudSqlNum = 0;
        int cloudNum;
        int favNum = 0;
        int favSqlCount = 0;

        int favListId = -1;
        int favFunctionNum = -1;
        ArrayList<Playlist> list = null;

        // Uses the same playlist source 2 that saveMyFavNum uses for logged-in users.
        list = KGPlayListDao.getPlaylists(2, true);
        if (list.size() != 0) {
            Iterator<Playlist> localListIterator = list.iterator();
            while (localListIterator.hasNext()) {
                Playlist playlist = localListIterator.next();
                if ((playlist != null) && (playlist.getListId() >= 0)) {
                    // The favourites list is the one named "我喜欢" with type 0. Its id, both here
                    // and in the seeded cache entries, is the value of getFavoriteCount, so
                    // favListId and the cached listid values line up.
                    if ("我喜欢".equals(playlist.getListName()) && (playlist.getType() == 0)) {
                        favSqlCount = playlist.getSongCount();
                        favListId = playlist.getFavoriteCount();
                        favFunctionNum = playlist.getVersion();
                        CloudPlaylistPrefs.getInstance().setFavListId(UserPrefs.getValidUserId(), playlist.getFavoriteCount());
                    }
                    // The database total covers every list with id >= 0, the favourites list
                    // included, which matches how cloudNum sums every cached entry.
                    cloudSqlNum += playlist.getSongCount();

                    // 云端计数缓存为空时，用本地数量初始化
                    if (isEmptyString) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("listid", playlist.getFavoriteCount());
                            jsonObject.put("count", playlist.getSongCount());
                            jsonObject.put("type", "local");
                            jsonObject.put("version", playlist.getVersion());
                            jsonObject.put("time", System.currentTimeMillis());
                            array.put(jsonObject);
                        } catch (JSONException e) {
                            DebugLog.printException(e);
                        }
                    }
                }
            }
        }

        boolean isLost = false;
        try {
            JSONArray arr = new JSONArray(str);
            cloudNum = 0;
            // If the database has no favourites list, the stored id is used, so favNum can still
            // come from the cache while favSqlCount stays 0, and a loss is then reported.
            if (favListId == -1) {
                favListId = CloudPlaylistPrefs.getInstance().getFavListId(UserPrefs.getValidUserId());
            }
            int size = arr.length();
            JSONObject localJSONObject;
            for (int i = 0; i < size; i++) {
                localJSONObject = arr.optJSONObject(i);
                int paramListID = localJSONObject.optInt("listid");
                int paramCount = localJSONObject.optInt("count");
                if (paramListID == favListId) {
                    favNum = paramCount;
                }
                cloudNum += paramCount;
            }

            int version = PreferenceManager2.getInstance().getVersion();

            FileLog.debug("MyCollectSongLost", "4_Function.LOSE_COLLECT_MUSIC_NEW: cloudNum: " + cloudNum + ", cloudSqlNum: " + cloudSqlNum);

            // For example, cached entries counting 12 and 3 give cloudNum 15. If every database
            // list has 0 songs, cloudSqlNum is 0, so the event is traced, the cache is cleared and
            // type 11 is notified.
            if ((cloudSqlNum == 0) && (cloudNum != 0)) {
                int total = KGPlayListDao.getCount(PlaylistSongTable.CONTENT_URI, null, null);
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceEvent.LOSE_COLLECT_MUSIC_NEW)
                        .setSvar1("4")
                        .setSvar2(DeviceInfoUtils.getGitVersion())
                        .setIvar1(DeviceInfoUtils.getGitVersion() + ",version:" + version + ",total:" + total + " listSize:" + list.size() + " cloudPrefNum:" + cloudNum + " " + str));

                FileLog.debug("MyCollectSongLost", "4_Function.LOSE_COLLECT_MUSIC_NEW: 确认丢失, cloudNum: " + cloudNum + ", cloudSqlNum: " + cloudSqlNum);

                // 兜底
                CloudPlaylistPrefs.getInstance().clearUserPrefs();
                notifyLoseEvent(11);

                isLost = true;
            }

            FileLog.debug("MyFavSongLost", "4_Function.LOSE_MY_FAV_MUSIC_NEW: favNum: " + favNum + ", favSqlCount: " + favSqlCount);
            noOp(favSqlCount, favNum);

            // 缓存中我喜欢的数量大于0，但本地数量为0
            if ((favSqlCount == 0) && (favNum != 0)) {
                // Songs still stored under the favourites id are counted only to include them in
                // the trace text.
                int removeItemCount = PlaylistSongDao.getSongCount(favListId);

                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceEvent.LOSE_MY_FAV_MUSIC_NEW)
                        .setSvar1("4")
                        .setSvar2(DeviceInfoUtils.getGitVersion())
                        .setAbsSvar3(favSqlCount + "," + favNum)
                        .setIvar1(DeviceInfoUtils.getGitVersion() + ",version:" + version + ",favSql:" + removeItemCount + " listSize:" + list.size() + " favPrefNum:" + favNum + " " + str));

                FileLog.debug("MyFavSongLost", "4_Function.LOSE_MY_FAV_MUSIC_NEW: 确认丢失, favNum: " + favNum + ", favSqlCount: " + favSqlCount);

                //用0保存
                savePlaylistCount2(favListId, 0, "sql_emp", favFunctionNum);
                // Both checks may fire in one call; either one sets isLost.
                notifyLoseEvent(10);

                isLost = true;
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

        // Seeding runs only when the cache was empty and at least one list was found. Because it
        // runs after the comparison, the first call never reports a loss; it only records the
        // baseline.
        if (isEmptyString) {
            if (array.length() > 0) {
                FileLog.debug("MyCollectSongLost", "traceFavLostBi() cloudCountArray.length: " + array.length());
                savePlaylistCountJson(array);
            }
        }

        return isLost;
    }

    private static void noOp(int number, int i) {
    }

    /**
     * Type 10 is used for favourites, 11 for collected lists and 12 for local music. Only the
     * first call posts a LoseSongEvent, and every later call does nothing while CommonStats flag
     * 129 stays true.
     */
    public static void notifyLoseEvent(int type) {
        // 标记位未置位时才通知一次
        if (!CommonStats.getInstance().getBoolean(129, false)) {
            EventBus.getDefault().post(new LoseSongEvent(type));
            CommonStats.getInstance().putBoolean(129, true);
        }
    }
}
