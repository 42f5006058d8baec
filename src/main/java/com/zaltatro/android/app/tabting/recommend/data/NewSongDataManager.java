/*
 * Keeps an in-memory queue of new songs that callers take in batches, filled from a per-user
 * publish cache or the network. Initiator2 decides at startup whether the cache should be shown,
 * and otherwise it fetches from the network. DataProcessor saves a fetch result, drops songs whose
 * hash is already held, and falls back to history records when nothing is left. MemoryData holds
 * the list with a cursor marking how much has been consumed. Each change to the stored list
 * renumbers song positions and, in the background, updates duplicate records when the sum of song
 * IDs has changed.
 */
package com.zaltatro.android.app.tabting.recommend.data;

import android.content.Context;
import android.util.Log;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.modules.manager.NewSongFetcher;
import com.zaltatro.android.app.tabting.recommend.stat.NewSongReporter;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongProtocol;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.utils.SongIndexUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.database.PersonalRecommendDao;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewSongDataManager {

    private MemoryData memoryData = new MemoryData();
    private DataProcessor processor = new DataProcessor();

    private NewSongDataManager() {
    }

    /**
     * The JVM initializes the holder class once, on the first call, so creation is lazy and
     * thread-safe.
     */
    public static NewSongDataManager getInstance() {
        return Holder.instance;
    }

    /**
     * The comparison is strict: 5 remaining songs with a count of 5 gives false.
     */
    public boolean hasEnoughSongs(int count) {
        return memoryData.hasAtLeast(count);
    }

    /**
     * Builds a new Initiator2, so the cache checks run afresh; gives 0 when they choose the
     * network and no cached list is returned.
     */
    public int getInitSongCount() {
        return Initiator2.countInitSongs();
    }

    /**
     * Only initiator 1 refills memory when too few songs remain; it replaces the list with the
     * startup list, trying the cache first, and resets the cursor. Other initiators take from what
     * is already held. The result may be shorter than count, or null.
     */
    public List<KGSong> getSongs(int initiator, int count) {
        if (initiator == 1 && !memoryData.hasAtLeast(count)) {
            Initiator2 init = new Initiator2();
            memoryData.setSongs(init.getInitSongs(true, count));
        }

        List<KGSong> songs = memoryData.consume(count);
        if (DebugLog.enabled) {
            DebugLog.info("NewSongDataMgr", "getSongs: " + initiator + ", " + count + "\n" + describeSongs(songs));
        }
        return songs;
    }

    /**
     * Always replaces the stored list with a fresh network fetch, because getInitSongs skips the
     * cache when it is given false.
     */
    public List<KGSong> getNetSongs(int initiator, int count) {
        Initiator2 init = new Initiator2();
        memoryData.setSongs(init.getInitSongs(false, count));
        List<KGSong> songs = memoryData.consume(count);
        if (DebugLog.enabled) {
            DebugLog.info("NewSongDataMgr", "getNetSongs: " + initiator + ", " + count + "\n" + describeSongs(songs));
        }
        return songs;
    }

    public List<KGSong> getAllSongs() {
        return memoryData.getSongs();
    }

    public void removeSong(KGSong song) {
        memoryData.removeSong(song);
    }

    /**
     * Types 1 and 3 replace the stored list and type 2 appends to it; other types are only logged.
     * Either way, songs whose hash is already held are dropped first.
     */
    public void onNewData(int type, AlbumSongsResult result) {
        if (DebugLog.enabled) {
            List<KGSong> songs = result == null ? null : result.getSongs();
            DebugLog.info("NewSongDataMgr", "onNewData: " + type + "\n" + describeSongs(songs));
        }
        switch (type) {
            case 1:
            case 3: {
                List<KGSong> songs = processor.processResult(result, memoryData.getSongs());
                memoryData.setSongs(songs);
                break;
            }
            case 2:
                List<KGSong> songs = processor.processResult(result, memoryData.getSongs());
                memoryData.appendSongs(songs);
                break;
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    private static String describeSong(KGSong song) {
        if (song == null) return "null";
        return song.getHash() + " " + song.getSongId() + " " + song.getDisplayName();
    }

    /**
     * Formats each song as its hash, song ID and display name, or as null for a missing entry.
     */
    private static String describeSongs(List<KGSong> songs) {
        return CollectionUtils.join("", songs, new CollectionUtils.ElementFormatter<KGSong>() {
            @Override
            public Object format(KGSong song) {
                return describeSong(song);
            }
        });
    }

    private static class Holder {
        private static NewSongDataManager instance = new NewSongDataManager();
    }

    /**
     * The lock guards songs; cursor is the index of the last consumed song, with -1 meaning none
     * has been consumed yet.
     */
    private static class MemoryData {
        private final List<KGSong> songs = new ArrayList<>();
        private final Object lock = new Object();
        private volatile int cursor = -1;

        /**
         * Resets the cursor so consumption restarts at the first song; null input just empties the
         * list.
         */
        public void setSongs(List<KGSong> newSongs) {
            if (DebugLog.enabled) {
                DebugLog.info("NewSongDataMgr-MemoryData", "setSongs:\n" + describeSongs(newSongs) + "\n" + Log.getStackTraceString(new Throwable()));
            }
            synchronized (lock) {
                songs.clear();
                cursor = -1;
                if (newSongs != null) songs.addAll(newSongs);
            }
            notifyChanged();
        }

        public boolean hasAtLeast(int count) {
            return remaining() > count;
        }

        public List<KGSong> getSongs() {
            return new ArrayList<>(songs);
        }

        /**
         * The cursor is left alone, so appended songs queue after the unconsumed ones.
         */
        public void appendSongs(List<KGSong> newSongs) {
            if (CollectionUtils.isEmpty(newSongs)) return;
            if (DebugLog.enabled) {
                DebugLog.info("NewSongDataMgr-MemoryData", "append:\n" + describeSongs(newSongs));
            }
            synchronized (lock) {
                songs.addAll(newSongs);
            }
            notifyChanged();
        }

        public void removeSong(KGSong song) {
            synchronized (lock) {
                int idx = songs.indexOf(song);
                songs.remove(idx);
                // Keeps the next unconsumed song next: with the cursor at 4, removing index 2
                // moves the song at 5 to 4 and the cursor to 3.
                if (cursor >= 0 && idx <= cursor) {
                    --cursor;
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("NewSongDataMgr-MemoryData", "remove: " + describeSong(song) + ", " + idx);
                }
            }
            notifyChanged();
        }

        /**
         * Clamps count to what remaining reports, then advances the cursor by it. Over 10 songs
         * from cursor -1, a count of 3 returns indexes 0 to 2 and leaves the cursor at 2. When the
         * end passes the list size it returns null, not a partial list. The result is a subList
         * view of the stored list, not a copy.
         */
        public List<KGSong> consume(int count) {
            synchronized (lock) {
                int remaining = Math.max(0, remaining());
                if (count > remaining) count = remaining;
                int from = cursor + 1;
                cursor += count;
                int to = cursor + 1;
                if (to > songs.size()) {
                    if (DebugLog.enabled) {
                        DebugLog.error("NewSongDataMgr-MemoryData", "consume:" + from + "->" + to + ", num " + count + ", size: " + songs.size());
                    }
                    return null;
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug("NewSongDataMgr-MemoryData", "consume:" + from + "->" + to + ", num " + count + ", size: " + songs.size());
                    }
                    return songs.subList(from, to);
                }
            }
        }

        /**
         * 剩余数量(未消费)
         */
        private int remaining() {
            synchronized (lock) {
                return songs.size() - Math.max(0, cursor);
            }
        }

        /**
         * 缓存数据更新了
         */
        private void notifyChanged() {
            // update idx && modify pos
            refreshSongIndexes();
        }

        /**
         * Last ID sum handled by a background save; it is volatile because executor threads read
         * and write it.
         */
        private volatile long lastHash;

        private long computeHash(List<KGSong> songs) {
            long sum = 0;
            for (KGSong song : songs) {
                sum += song.getSongId();
            }
            return sum;
        }

        /**
         * 更新歌曲位置，列表有变化时在后台保存
         */
        private void refreshSongIndexes() {
            // Positions are 1-based while SongIndexUtils gets the 0-based index, so index 0 gets
            // position 1; null entries are skipped.
            List<KGSong> locallist = new ArrayList<>(songs);
            int size = locallist.size();
            for (int i = 0; i < size; i++) {
                KGSong song = locallist.get(i);
                if (song == null) continue;
                song.setPosition(i + 1);
                SongIndexUtils.updateIndex(song, i);
            }

            // The executor gets its own snapshot, so later list changes do not reach the
            // background task.
            final List<KGSong> snapshot = new ArrayList<>(locallist);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // hash no change
                    long hash = computeHash(snapshot);
                    // The sum of song IDs serves as a change check; for example, IDs 5 and 7 give
                    // 12. When the sum matches the last one, the per-hash database update is
                    // skipped.
                    if (lastHash == hash) {
                        return;
                    }
                    lastHash = hash;

                    for (KGSong song : snapshot) {
                        DuplicateRecordDao.update(song.getHash());
                    }
                }
            });
        }
    }

    /**
     * Lazily opens a publish cache for the user ID that is valid at first use, and keeps that user
     * for the life of the instance.
     */
    private static class NewSongCache {
        private final Object lock = new Object();
        private NewSongPublishCache publishCache;

        private NewSongPublishCache getOrCreatePublishCache() {
            // Double-checked creation: the lock is taken only while the cache is unset, and the
            // inner check stops two threads from both creating it.
            if (publishCache == null) {
                synchronized (lock) {
                    if (publishCache == null) {
                        publishCache = new NewSongPublishCache(UserPrefs.getValidUserId(), 1);
                    }
                }
            }
            return publishCache;
        }

        public List<KGSong> getSongs() {
            return getOrCreatePublishCache().getSongs();
        }

        public boolean saveSongs(List<KGSong> songs) {
            // Saves a copy, so later in-place filtering of the caller's list does not reach the
            // cache.
            return getOrCreatePublishCache().saveSongs(new ArrayList<>(songs));
        }
    }

    /**
     * forceShowCache and its reason start as false and null on each new instance and are set only
     * as side effects of shouldForceShowCache.
     */
    private static class Initiator2 {

        private boolean forceShowCache;
        private String forceShowCacheReason;
        private NewSongCache cache = new NewSongCache();
        private DataProcessor processor = new DataProcessor();

        public static int countInitSongs() {
            Initiator2 init = new Initiator2();
            List<KGSong> songs = init.getCachedSongs();
            return songs == null ? 0 : songs.size();
        }

        /**
         * 强制使用缓存或网络不可用时返回缓存，否则返回null
         *
         * @see #getInitSongs(boolean, int)
         */
        private List<KGSong> getCachedSongs() {
            checkForceShowCache();
            // The cache is also used whenever the network is unusable, even when the checks did
            // not force it.
            if (forceShowCache || !checkNetwork(false)) {
                return cache.getSongs();
            }
            return null;
        }

        /**
         * 先按需读取缓存，缓存为空时请求网络并处理结果
         *
         * @param forceShowCache 为true时先尝试读取缓存
         */
        public List<KGSong> getInitSongs(boolean forceShowCache, int count) {
            // The parameter shadows the field: it only chooses whether the cache is tried, while
            // the log shows the field set by the checks. An empty cache result falls back to a
            // network fetch processed with no current list, so nothing is filtered out as a
            // duplicate.
            List<KGSong> songs = forceShowCache ? getCachedSongs() : null;
            if (DebugLog.enabled) {
                boolean fromNet = false;
                if (CollectionUtils.isEmpty(songs)) {
                    AlbumSongsResult netResult = requestNewSongs();
                    songs = processor.processResult(netResult, null); // process & save
                    fromNet = true;
                }
                DebugLog.info("NewSongDataMgr-Initiator", "getInitSongs-mForceShowCache: " + this.forceShowCache
                        + ", fromNet:" + fromNet + ", mForceShowCacheReason: " + forceShowCacheReason);
            } else {
                if (CollectionUtils.isEmpty(songs)) {
                    AlbumSongsResult netResult = requestNewSongs();
                    songs = processor.processResult(netResult, null); // process & save
                }
            }
            return songs;
        }

        /**
         * 检查网络情况
         *
         * @param showToastWhenDisconnected 为true时 没有网络弹窗 false不弹窗
         * @return yes or no
         */
        private boolean checkNetwork(boolean showToastWhenDisconnected) {
            // Checks the connection first, then EnvManager.isOnline; a message appears only on
            // request, and the single call here passes false.
            Context context = KGCommonApplication.getContext();
            // 未连接网络
            if (!DisplayUtils.isNetworkAvailable(context)) {
                if (showToastWhenDisconnected) {
                    ToastUtils.show(context, R.string.c2a);
                }
                return false;
            }
            // 网络流量不可用
            if (!EnvManager.isOnline()) {
                if (showToastWhenDisconnected) {
                    DisplayUtils.showNetworkError(context);
                }
                return false;
            }

            return true;
        }

        private AlbumSongsResult requestNewSongs() {
            return new NewSongFetcher().fetchNewSong(true, true);
        }

        private void checkForceShowCache() {
            // The return value is ignored; only the fields it sets matter.
            shouldForceShowCache();
        }

        /**
         * 标记是否强制使用缓存。
         */
        private boolean shouldForceShowCache() {
            // The first check that decides ends it. No connection leaves the cache unforced; a
            // cached tab flag other than TabConfig's index forces it; hasLaunchedBefore being
            // false leaves it unforced; old support data forces it. Otherwise the network is used
            // only if the new-song list was last played but is not the current source, or if a
            // refresh is due; any other case forces the cache.
            Context context = KGCommonApplication.getContext();
            // 未连接网络
            if (!DisplayUtils.isNetworkAvailable(context)) {
                return false;
            }
            // 其他默认页
            if (PreferenceStore.getCachedFlag() != TabConfig.indexOfKey("")) {
                forceShowCache = true;
                forceShowCacheReason = "SharedPreferencesForeProcess.getFirstTimeSelectedTabIndex() != RecTabUtil.CurTab.TAB_ALL";
                return false;
            }
            if (!PreferenceStore.hasLaunchedBefore()) {
                return false;
            }
            if (NewSongProtocol.isOldSupportExist()) {
                forceShowCache = true;
                forceShowCacheReason = "NewSongProtocol.isOldSupportExist()";
                return false;
            }

            boolean lastNewSongListIsPlay = DuplicateRecordDao.isLastPlayedFrom("", 500);
            boolean currenSongFromNewSong = "".equals(PlayModeSetting.getInstance().getPlaySource());
            // A stored time later than now, for example after the clock was set back, also makes a
            // refresh due.
            boolean needForceRrfresh = (System.currentTimeMillis() - PreferenceStore.getLong("") > TingMainFragment.REC_REFRESH_INTERVAL)
                    || System.currentTimeMillis() < PreferenceStore.getLong("");
            DebugLog.warn("", "splash request newsong lastNewSongListIsPlay:" + lastNewSongListIsPlay + " currenSongFromNewSong：" + currenSongFromNewSong + " needForceRrfresh:" + needForceRrfresh);
            if ((lastNewSongListIsPlay && !currenSongFromNewSong) || needForceRrfresh) {
                return true;
            } else {// 不是播放新歌或刷新拿缓存
                forceShowCache = true;
                forceShowCacheReason = "!(lastNewSongListIsPlay && !currenSongFromNewSong) || needForceRrfresh";
                return false;
            }
        }
    }

    /**
     * A successful result is saved and de-duplicated against the given current songs; an empty
     * outcome falls back to history records when the config allows it. May return null.
     */
    private static class DataProcessor {
        private NewSongCache cache = new NewSongCache();

        public List<KGSong> processResult(AlbumSongsResult result, List<KGSong> cachedSongs) {
            List<KGSong> songs = null;
            if (result != null && (result.isSuccess())) {
                songs = result.getSongs();
                updateState(songs, cachedSongs, result);
            }

            if (CollectionUtils.isEmpty(songs) && ConfigManager.getInstance().getBoolean(
                    ConfigKeys.NEW_SONG_HISTORY_ENABLED)) {
                // 网络请求数据为空 && 展示历史歌曲
                songs = DuplicateRecordDao.getSongs("");
                if (DebugLog.enabled) {
                    DebugLog.info("NewSongDataMgr-DataProcessor", "" + describeSongs(songs));
                }
            }

            return songs;
        }

        /**
         * oldSize is taken before filtering, and both the prefs and the publish cache get the full
         * list. For example, 20 received with 3 already held leaves 17, so those 3 hashes are
         * reported and deleted from personal recommendations. If all 20 are kept, no change is
         * reported; if 0 are received, nothing is reported. The filtered list then goes to
         * duplicate records with the result's version.
         */
        private void updateState(List<KGSong> newSongs, List<KGSong> currentSongs, AlbumSongsResult result) {
            int oldSize = (newSongs == null) ? 0 : newSongs.size();
            Set<String> removedHashes;
            {
                removedHashes = new HashSet<>();
                // 更新上一次请求歌曲数据的时机
                PreferenceStore.putLong("", System.currentTimeMillis());
                PreferenceStore.setLastRequestType(1);
                PreferenceStore.setVersion(1, result.getVersion());
                PreferenceStore.putInt("", oldSize);// 新歌总数
                cache.saveSongs(newSongs);

                // Both calls change newSongs in place, and processResult returns that same list.
                filterDuplicates(currentSongs, newSongs, removedHashes);
                removeSongsIn(newSongs, removedHashes);
            }
            int newSize = newSongs == null ? 0 : newSongs.size();
            // 数量有变化时上报并清除被过滤的歌曲
            if (oldSize != newSize) {
                NewSongReporter.reportRemoved(PersonalRecommendDao.findByHashes(removedHashes));
                PersonalRecommendDao.removeByHashes(removedHashes);
            } else if (oldSize != 0) {
                NewSongReporter.reportNoChange();
            }

            DuplicateRecordDao.save(newSongs, result.getVersion());
        }

        /**
         * @param outDuplicateHashes 输出参数
         */
        private void filterDuplicates(List<KGSong> oldSongs, List<KGSong> newSongs, Set<String> outDuplicateHashes) {
            if (CollectionUtils.isEmpty(oldSongs) || CollectionUtils.isEmpty(newSongs)) {
                return;
            }

            // A null set is replaced locally, so the caller then gets none of the hashes.
            if (outDuplicateHashes == null) {
                outDuplicateHashes = new HashSet<>();
            }

            int sizeBef = newSongs.size();
            // optimize data structure
            Set<String> oldHashes = new HashSet<>(oldSongs.size());
            for (KGSong song : oldSongs) {
                oldHashes.add(song.getHash());
            }
            // Deleting through the iterator avoids a ConcurrentModificationException while
            // looping.
            for (Iterator<KGSong> it = newSongs.iterator(); it.hasNext(); ) {
                KGSong song = it.next();
                if (oldHashes.contains(song.getHash())) { // O(1)
                    outDuplicateHashes.add(song.getHash());
                    it.remove();
                }
            }

            if (DebugLog.enabled) {
                int sizeAft = newSongs.size();
                DebugLog.debug("NewSongDataMgr-DataProcessor", "filterFromCurrent: " + sizeBef + "->" + sizeAft);
            }
        }

        /**
         * @param currentSongs
         * @param duplicateHashes 输入参数
         */
        private void removeSongsIn(List<KGSong> currentSongs, Set<String> duplicateHashes) {
            PersonalRecommendUtil.removeByHashes(currentSongs, duplicateHashes);
        }
    }
}
