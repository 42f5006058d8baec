/*
 * Records song events for personal recommendations and filters recommendation lists against that
 * history. reportSong and reportSongs turn each song object into a map of source, mix id, hash and
 * song id. insertRecommendRecord then stores one PersonalRecommendEntity per map, mirrors the hash
 * into HistoryBox and queues a possible duplicate-marked copy on a background thread. HistoryBox
 * keeps in-memory hash sets built from PersonalRecommendDao, and filterRecommendSongs uses them to
 * drop, move or reposition songs in place. findWrapperByAvatarId and findWrapperByHash search the
 * playback queue around the current position.
 */
package com.zaltatro.common.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.dispatch.StatisticsDispatcher;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.database.PersonalRecommendDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.remote.IpcCallback;
import com.zaltatro.framework.service.ipc.remote.IpcClient;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 个性推荐相关工具类
 */
public class PersonalRecommendUtil {
    /**
     * Returns a new list on each call holding type 2 then type 3; findSourceType checks them in
     * this order, so type 2 wins when both labels match.
     */
    private static List<Integer> getDownloadCollectTypes() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(2));
        arrayList.add(Integer.valueOf(3));
        return arrayList;
    }

    /**
     * Converts each supported song object into a map: key 1 holds the source, 2 the mix id, 3 the
     * hash and 4 the song id, all as strings so insertRecommendRecord can parse them back. Only
     * KGMusic and KGSong supply a song id; the other types keep 0. Objects of any other class have
     * nothing read and are dropped by the emptiness check below. Returns null, not an empty list,
     * when no item yields a map, and reportSongsWithCallback tests for that.
     */
    private static <T> ArrayList<HashMap<Integer, String>> buildHistoryMaps(List<T> songList) {
        ArrayList<HashMap<Integer, String>> arrayList = null;
        if (songList != null && songList.size() > 0) {
            for (T songObj : songList) {
                if (songObj != null) {
                    String source = null;
                    long mixId = 0;
                    String hash = null;
                    long songId = 0;
                    if (songObj instanceof KGMusicWrapper) {
                        KGMusicWrapper wrapper = (KGMusicWrapper) songObj;
                        source = wrapper.getSource();
                        mixId = wrapper.getMixId();
                        hash = wrapper.getHashValue();
                    } else if (songObj instanceof KGMusic) {
                        KGMusic kGMusic = (KGMusic) songObj;
                        source = kGMusic.getSource();
                        mixId = kGMusic.getMixId();
                        hash = kGMusic.getHashValue();
                        songId = kGMusic.getSongId();
                    } else if (songObj instanceof KGFile) {
                        KGFile kGFile = (KGFile) songObj;
                        source = kGFile.getSource();
                        mixId = kGFile.getMixId();
                        hash = kGFile.getHashValue();
                    } else if (songObj instanceof KGSong) {
                        KGSong kGSong = (KGSong) songObj;
                        source = kGSong.getSource();
                        mixId = kGSong.getMixId();
                        hash = kGSong.getHashValue();
                        songId = kGSong.getSongId();
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debug("PersonalRecommendUtil", "getSongInfo: source: " + source + "mixId: " + mixId + ", hash: " + hash + ", songid: " + songId);
                    }
                    // A song with no source, a mix id of 0 and no hash carries nothing to record,
                    // so no map is built; any one of the three being set is enough to keep it.
                    if (TextUtils.isEmpty(source) && mixId == 0 && TextUtils.isEmpty(hash)) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("PersonalRecommendUtil", "getSongInfo: TODO donothing");
                        }
                    } else {
                        // The result list is created lazily, so a list in which every item is
                        // skipped leads to a null return.
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        HashMap<Integer, String> hashMap = new HashMap<>();
                        hashMap.put(1, source);
                        hashMap.put(2, String.valueOf(mixId));
                        hashMap.put(3, hash);
                        // A missing song id is written as "0", which insertRecommendRecord parses
                        // back to 0.
                        hashMap.put(4, String.valueOf(songId));
                        arrayList.add(hashMap);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the first type from getDownloadCollectTypes whose getTypeLabel text occurs inside
     * eventSourceString, or -1 when none does; callers treat any negative result as no matching
     * source. eventSourceString must not be null, which reportSongsWithCallback checks first.
     */
    private static Integer findSourceType(String eventSourceString) {
        Integer useThis = -1;
        Iterator<Integer> iterator = getDownloadCollectTypes().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Integer type = iterator.next();
            if (eventSourceString.contains(getTypeLabel(type))) {
                useThis = type;
                break;
            }
        }
        return useThis;
    }

    /**
     * Reports a list of songs with no statistics event attached.
     */
    public static <T> void reportSongs(String eventSourceString, int eventType, List<T> songList) {
        reportSongsWithCallback(eventSourceString, eventType, songList, null);
    }

    /**
     * Wraps a single song in a list so it follows the same path as reportSongs, and passes event
     * along to be dispatched after the records are stored.
     */
    public static <T> void reportSong(String eventSourceString, int eventType, T songObj, StatisticsEvent event) {
        ArrayList<T> songList = new ArrayList<>();
        songList.add(songObj);
        reportSongsWithCallback(eventSourceString, eventType, songList, event);
    }

    /**
     * Shared path for both report methods: resolves the source type, stores one record per usable
     * song, then dispatches event. A null source string or a null or empty list returns without
     * doing anything.
     */
    private static <T> void reportSongsWithCallback(String eventSourceString, int eventType, List<T> songList, StatisticsEvent event) {
        if (eventSourceString != null && !CollectionUtils.isEmpty((Collection<?>) songList)) {
            Integer eventSourceInt = findSourceType(eventSourceString);
            // Only event type 1 from a source that matched a type notifies PreferenceManager2, and
            // this happens before any record is written, even when no song in the list turns out
            // usable.
            if (eventSourceInt.intValue() >= 0 && eventType == 1) {
                PreferenceManager2.getInstance().onSourcePlayed();
            }
            ArrayList<HashMap<Integer, String>> arrayList = buildHistoryMaps(songList);
            if (!CollectionUtils.isEmpty((Collection<?>) songList) && arrayList != null) {
                Iterator<HashMap<Integer, String>> it = arrayList.iterator();
                while (it.hasNext()) {
                    // Each map goes through its own insertRecommendRecord call and database
                    // insert; the boolean result is ignored, so a failed insert does not stop the
                    // rest.
                    insertRecommendRecord(it.next(), eventSourceInt, eventType);
                }
                // The statistics event is sent only when at least one map was built and the source
                // matched a type, so a list made only of empty songs sends nothing.
                if (event != null && eventSourceInt.intValue() >= 0) {
                    dispatchStatistics(event);
                }
            }
        }
    }

    /** Takes the songs whose hash is one of the given hashes out of the list. */
    public static void removeByHashes(List<com.zaltatro.android.common.entity.KGSong> songs, java.util.Set<String> hashes) {
        // A null list, a null set or an empty set leaves songs untouched.
        if (songs == null || hashes == null || hashes.isEmpty()) {
            return;
        }
        // Removal goes through the iterator so the list can change while it is walked; null
        // entries stay in the list.
        for (java.util.Iterator<com.zaltatro.android.common.entity.KGSong> it = songs.iterator(); it.hasNext(); ) {
            com.zaltatro.android.common.entity.KGSong song = it.next();
            if (song != null && hashes.contains(song.getHash())) {
                it.remove();
            }
        }
    }

    /**
     * Compares source with a fixed label; HistoryBox and the queue searches use it to decide which
     * records or queue items count for their sets. A null source gives false.
     */
    public static boolean isBlankSource(String source) {
        return "".equals(source) || "".equals(source);
    }

    /**
     * Dispatches event only when isBlankSource accepts source; a null event is ignored.
     */
    public static void reportStatistics(String source, StatisticsEvent event) {
        if (event != null && isBlankSource(source)) {
            dispatchStatistics(event);
        }
    }

    /**
     * List form of reportStatistics: under the same source check, the whole list goes to
     * dispatchAll in one call.
     */
    public static void reportStatisticsList(String eventSourceString, List<StatisticsEvent> eventList) {
        if (eventList != null && isBlankSource(eventSourceString)) {
            dispatchStatisticsList(eventList);
        }
    }

    /**
     * Turns one map from buildHistoryMaps into a PersonalRecommendEntity and stores it. The
     * in-memory HistoryBox and the duplicate-record task are updated before the database insert on
     * the return line runs. Returns true only when a record was built and
     * PersonalRecommendDao.insert reported more than 0 rows; a null or empty map, or one with
     * nothing usable, returns false.
     */
    private static boolean insertRecommendRecord(HashMap<Integer, String> itemMap, Integer eventSourceInt, int eventType) {
        ArrayList<PersonalRecommendEntity> arrayList = new ArrayList<>();
        if (itemMap != null && itemMap.size() > 0) {
            String source = itemMap.get(1);
            // Keys 2 and 4 hold numbers written by String.valueOf in buildHistoryMaps, so parsing
            // them back succeeds for maps built by that method.
            Long mixId = Long.valueOf(itemMap.get(2));
            String hash = itemMap.get(3);
            long sid = Long.valueOf(itemMap.get(4)).longValue();
            if (DebugLog.isDebug) {
                DebugLog.debug("PersonalRecommendUtil", "insertPR: map: source: " + source + "mixId: " + mixId + ", hash: " + hash);
            }
            // Same emptiness rule as buildHistoryMaps, checked again because this method reads
            // whatever map it is handed.
            if (TextUtils.isEmpty(source) && mixId.longValue() == 0 && TextUtils.isEmpty(hash)) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("PersonalRecommendUtil", "insertPR: map: TODO donothing");
                }
            } else {
                // Each record is stamped with the logged-in user's id and the current time; the
                // first and last constructor arguments are passed as 0.
                long userId = UserPrefs.getLoginUserInfo().userId;
                long addTime = System.currentTimeMillis();
                PersonalRecommendEntity record = new PersonalRecommendEntity(0, userId, addTime, eventSourceInt.intValue(), source, eventType, sid, mixId.longValue(), hash, 0);
                arrayList.add(record);
                // Keeps the in-memory history current, so filterSongs in this process sees the
                // event without waiting for the daily reload; when the history lives in another
                // process, this call goes over IPC.
                HistoryBox.getInstance().recordHistory(hash, eventType, source);
                // Queued before the insert on the return line, so the background task may run
                // before or after the main row is written.
                insertDuplicateRecordAsync(record);
            }
        }
        return arrayList.size() > 0 && PersonalRecommendDao.insert(arrayList) > 0;
    }

    /**
     * Runs on BackgroundExecutor. When DuplicateRecordDao reports the pair of source string and
     * mix id as a duplicate, writes a second row copying every field of record except the event
     * type, which is raised by 1000; for example, type 1 is also stored as 1001. When the pair is
     * not a duplicate, nothing is written.
     */
    private static void insertDuplicateRecordAsync(final PersonalRecommendEntity record) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!DuplicateRecordDao.isDuplicate(record.getEventSourceString(), record.getMixId())) {
                    return;
                }
                PersonalRecommendEntity dupRecord = new PersonalRecommendEntity(0, record.getUserId(), record.getAddTime(), record.getEventSourceInt(), record.getEventSourceString(), 1000 + record.getEventType(), record.getSid(), record.getMixId(), record.getHashValue(), record.getUploadType());
                ArrayList<PersonalRecommendEntity> arrayList = new ArrayList<>();
                arrayList.add(dupRecord);
                int insertCount = PersonalRecommendDao.insert(arrayList);
                if (DebugLog.isDebug) {
                    DebugLog.debug("PersonalRecommendUtil", "insertDuplicateRecord: " + insertCount + ", PersonalRecommendEntity: " + dupRecord);
                }
            }
        });
    }

    /**
     * Both statistics paths end here: a single event through dispatch, and a list through
     * dispatchAll in dispatchStatisticsList.
     */
    private static void dispatchStatistics(StatisticsEvent event) {
        StatisticsDispatcher.getInstance().dispatch(event);
    }

    private static void dispatchStatisticsList(List<StatisticsEvent> eventList) {
        StatisticsDispatcher.getInstance().dispatchAll(eventList);
    }

    /**
     * Looks in the playback queue for a song whose resolved avatar ids include nickId. The current
     * song is tried first, then up to 5 earlier songs walking backwards, then up to 5 later songs
     * walking forwards. With the play position at 2 in a queue of 10, the order is 2, 1, 0, 3, 4,
     * 5, 6, 7. Only items accepted by isBlankSource are resolved. Returns null when the queue is
     * empty, the position lies outside it, or no searched item matches.
     */
    public static KGMusicWrapper findWrapperByAvatarId(long nickId) {
        int playPos;
        int curPos = PlaybackServiceUtil.getPlayPos();
        KGMusicWrapper[] kGMusicWrapperArr = PlaybackServiceUtil.getQueueWrapper();
        // A play position below 0 or past the last index gives no anchor for the search, so it
        // stops at once.
        if (kGMusicWrapperArr.length == 0 || (playPos = curPos) < 0 || playPos > kGMusicWrapperArr.length - 1) {
            return null;
        }
        KGMusicWrapper wrapper = kGMusicWrapperArr[playPos];
        if (isBlankSource(wrapper.getSource())) {
            // The candidate's ids come from AvatarIdResolver using its hash, display name and mix
            // id; each int id is widened to long for the comparison with nickId.
            List<Integer> nickList = AvatarIdResolver.resolveIds(wrapper.getHashValue(), 0, wrapper.getDisplayName(), wrapper.getMixId());
            if (nickList != null && nickList.size() > 0) {
                Iterator<Integer> it = nickList.iterator();
                while (it.hasNext()) {
                    if (it.next().intValue() == nickId) {
                        return wrapper;
                    }
                }
            }
        }
        int len = kGMusicWrapperArr.length;
        for (int i = 1; i < 6; i++) {
            // Stops at the start of the queue, so fewer than 5 earlier songs are checked when the
            // current song is near the front.
            int nextPos = playPos - i;
            if (nextPos < 0) {
                break;
            }
            KGMusicWrapper wrapper2 = kGMusicWrapperArr[nextPos];
            if (isBlankSource(wrapper2.getSource())) {
                List<Integer> nickList2 = AvatarIdResolver.resolveIds(wrapper2.getHashValue(), 0, wrapper2.getDisplayName(), wrapper2.getMixId());
                if (nickList2 != null && nickList2.size() > 0) {
                    Iterator<Integer> it2 = nickList2.iterator();
                    while (it2.hasNext()) {
                        if (it2.next().intValue() == nickId) {
                            return wrapper2;
                        }
                    }
                    continue;
                } else {
                    continue;
                }
            }
        }
        for (int i2 = 1; i2 < 6; i2++) {
            int nextPos2 = playPos + i2;
            // Stops at the end of the queue in the same way for the later songs.
            if (nextPos2 < len) {
                KGMusicWrapper wrapper3 = kGMusicWrapperArr[nextPos2];
                if (isBlankSource(wrapper3.getSource())) {
                    List<Integer> nickList3 = AvatarIdResolver.resolveIds(wrapper3.getHashValue(), 0, wrapper3.getDisplayName(), wrapper3.getMixId());
                    if (nickList3 != null && nickList3.size() > 0) {
                        Iterator<Integer> it3 = nickList3.iterator();
                        while (it3.hasNext()) {
                            if (it3.next().intValue() == nickId) {
                                return wrapper3;
                            }
                        }
                    } else {
                        continue;
                    }
                }
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * Uses the same search order as findWrapperByAvatarId (current, up to 5 before, up to 5
     * after). An item matches when isBlankSource accepts its source and its display name equals
     * hashValue; no ids are resolved. A null hashValue never matches. Returns null when nothing in
     * that window matches or the play position is outside the queue.
     */
    public static KGMusicWrapper findWrapperByHash(String hashValue) {
        int playPos;
        int curPos = PlaybackServiceUtil.getPlayPos();
        KGMusicWrapper[] kGMusicWrapperArr = PlaybackServiceUtil.getQueueWrapper();
        if (kGMusicWrapperArr.length == 0 || (playPos = curPos) < 0 || playPos > kGMusicWrapperArr.length - 1) {
            return null;
        }
        KGMusicWrapper wrapper = kGMusicWrapperArr[playPos];
        String hash = wrapper.getDisplayName();
        if (isBlankSource(wrapper.getSource()) && hash.equals(hashValue)) {
            return wrapper;
        }
        int len = kGMusicWrapperArr.length;
        for (int i = 1; i < 6; i++) {
            int nextPos = playPos - i;
            if (nextPos < 0) {
                break;
            }
            KGMusicWrapper wrapper2 = kGMusicWrapperArr[nextPos];
            if (isBlankSource(wrapper2.getSource()) && wrapper2.getDisplayName().equals(hashValue)) {
                return wrapper2;
            }
        }
        for (int i2 = 1; i2 < 6; i2++) {
            int nextPos2 = playPos + i2;
            if (nextPos2 < len) {
                KGMusicWrapper wrapper3 = kGMusicWrapperArr[nextPos2];
                if (isBlankSource(wrapper3.getSource()) && wrapper3.getDisplayName().equals(hashValue)) {
                    return wrapper3;
                }
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * Drops, moves or repositions entries of songList in place and adds the hashes of dropped
     * songs to filteredSongs; LocalHistoryBox.filterSongs holds the rules.
     */
    public static void filterRecommendSongs(List<KGSong> songList, Set<String> filteredSongs) {
        HistoryBox.getInstance().filterSongs(songList, filteredSongs);
    }

    /**
     * Holds the history used to filter recommendations. When IpcClient.isLocalService(1010) is
     * true, getInstance returns the shared LocalHistoryBox. Otherwise it returns a new
     * RemoteHistoryBox, which sends each recordHistory call over IPC; on the receiving side,
     * onRemoteCall replays the call on the local instance.
     */
    public abstract static class HistoryBox {
        private static class LocalHistoryBox extends HistoryBox implements IpcCallback {
            /**
             * Single instance per process; its config-driven fields are read once when this class
             * is initialised, so later config changes are not seen.
             */
            static final LocalHistoryBox INSTANCE = new LocalHistoryBox();
            private static String TAG = "HistoryBox";
            /**
             * Each of the three force windows is a day count from ConfigManager. defaultIfNegative
             * clamps negative values to 0, and 0 turns that force filter off in both recordHistory
             * and refreshHistory.
             */
            private int showForceDays =
                    defaultIfNegative(ConfigManager.getInstance().getInt(ConfigKeys.SHOW_FORCE_FILTER_DAYS, 0), 0);
            private int playForceDays =
                    defaultIfNegative(ConfigManager.getInstance().getInt(ConfigKeys.PLAY_FORCE_FILTER_DAYS, 0), 0);
            private int interestForceDays =
                    defaultIfNegative(ConfigManager.getInstance().getInt(ConfigKeys.INTEREST_FORCE_FILTER_DAYS, 0), 0);
            /**
             * Event types that count for interestForceHashes.
             */
            private List<Integer> interestEventTypes = new ArrayList<Integer>() {{
                add(3);
                add(2);
                add(5);
                add(6);
                add(7);
            }};
            /**
             * Hashes from PersonalRecommendDao.getRecentHashes. Songs that survive filtering but
             * appear here are moved to the end of the list rather than removed.
             */
            private Set<String> recentHashes;
            /**
             * Time of the last refreshHistory; filterSongs reloads once more than one day has
             * passed since then.
             */
            private long lastLoadTime;
            /**
             * Every hash in the loaded history plus those recorded since; a song that is neither
             * force-filter nor new is dropped when its hash is here. It and every set below stay
             * null until the first refresh, and recordHistory skips them until then.
             */
            private Set<String> allHashes;
            /**
             * Hash sets keyed by event type; hasEventHash reads them to find type 2 and type 3
             * events for new songs.
             */
            private Map<Integer, Set<String>> eventToHashes;

            /**
             * Hashes of type 4 events whose source isBlankSource accepts and that were added
             * within the last 7 days; the set after it holds type 1 hashes within the configured
             * play window.
             */
            private Set<String> newSongShowIn7Days;
            private Set<String> playIn30DaysHashes;
            /**
             * The three force sets hold hashes from type 4, type 1 and interest-type events inside
             * their configured day windows; they are checked only for songs marked isForceFilter.
             */
            private Set<String> showForceHashes;
            private Set<String> playForceHashes;
            private Set<String> interestForceHashes;

            /**
             * Adds one event to the loaded sets by the same rules refreshHistory applies, but with
             * no age check, since the event is current. Sets that are not yet loaded are skipped,
             * so an event recorded before the first refresh only reaches the filters when
             * refreshHistory reads it back.
             */
            @Override
            void recordHistory(String hash, int eventType, String eventSource) {
                //先将记录加入本次缓存
                if (allHashes != null) allHashes.add(hash);
                addEventHash(eventType, hash);
                if (isBlankSource(eventSource) && eventType == 4) {
                    if (newSongShowIn7Days != null) newSongShowIn7Days.add(hash);
                    if (showForceDays != 0 && showForceHashes != null) showForceHashes.add(hash);
                }
                // Type 1 events feed the play-window set and, when its window is non-zero, the
                // forced play set.
                if (eventType == 1) {
                    if (playIn30DaysHashes != null) playIn30DaysHashes.add(hash);
                    if (playForceDays != 0 && playForceHashes != null) playForceHashes.add(hash);
                }
                if (interestEventTypes.contains(eventType)
                        && interestForceDays != 0 && interestForceHashes != null) {

                    interestForceHashes.add(hash);
                }
            }

            /**
             * Receives events sent by RemoteHistoryBox.recordHistory from another process. Only
             * call type 1 is handled, and the bundle values are read back as a string, an int and
             * a string, in the order they were put.
             */
            @Override
            public void onRemoteCall(int eventType, Bundle bundle) {
                if (eventType == 1) {
                    recordHistory(
                            bundle.getString(""),
                            bundle.getInt(""),
                            bundle.getString(""));
                }
            }

            /**
             * Rebuilds every cache from PersonalRecommendDao and records the load time. The sets
             * are replaced with new ones rather than cleared, and each record is tested against
             * all filters independently, so one hash can land in several sets.
             */
            private void refreshHistory() {
                long now = System.currentTimeMillis();
                lastLoadTime = now;
                recentHashes = PersonalRecommendDao.getRecentHashes();
                List<PersonalRecommendEntity> historys = PersonalRecommendDao.getHistory();
                // The extra query runs only for a show window longer than 7 days. After the main
                // loop, its type 4 rows are added to showForceHashes on top of any found in the
                // main history.
                List<PersonalRecommendEntity> showInXDaysForForce = showForceDays > 7
                        ? PersonalRecommendDao.getRecordsInDays(showForceDays, 4)
                        : null;

                allHashes = new HashSet<>();
                eventToHashes = new HashMap<>();
                newSongShowIn7Days = new HashSet<>();
                playIn30DaysHashes = new HashSet<>();
                showForceHashes = new HashSet<>();
                playForceHashes = new HashSet<>();
                interestForceHashes = new HashSet<>();
                // Each cutoff is now minus a day count, and a record counts only when its add time
                // is strictly later. The play window comes from config with 30 as the default; a
                // 30-day setting gives now minus 2,592,000,000 ms.
                long in7Day = now - TimeUnit.DAYS.toMillis(7);
                long in30Day = now -
                        TimeUnit.DAYS.toMillis(ConfigManager.getInstance().getInt(ConfigKeys.PLAY_FILTER_DAYS, 30));
                // A window of 0 days gives a cutoff of now, but the non-zero checks in the loop
                // already keep those sets empty.
                long in7DaysForForce = now - TimeUnit.DAYS.toMillis(showForceDays);
                long inXDaysForce = now - TimeUnit.DAYS.toMillis(playForceDays);
                long interestInXDaysForce = now - TimeUnit.DAYS.toMillis(interestForceDays);
                // Null records are skipped; every other record adds its hash to allHashes and to
                // its event type's set, whatever its age.
                for (PersonalRecommendEntity p : historys) {
                    if (p == null) continue;
                    String hash = p.getHashValue();
                    int type = p.getEventType();
                    String source = p.getEventSourceString();
                    allHashes.add(hash);
                    addEventHash(type, hash);
                    if (isBlankSource(source) && type == 4 && p.getAddTime() > in7Day) {
                        newSongShowIn7Days.add(hash);
                    }
                    if (type == 1 && p.getAddTime() > in30Day) {
                        playIn30DaysHashes.add(hash);
                    }
                    if (showForceDays != 0 && isBlankSource(source)
                            && type == 4 && p.getAddTime() > in7DaysForForce) {
                        showForceHashes.add(hash);
                    }
                    if (playForceDays != 0
                            && type == 1 && p.getAddTime() > inXDaysForce) {
                        playForceHashes.add(hash);
                    }
                    if (interestForceDays != 0 && interestEventTypes.contains(type)
                            && p.getAddTime() > interestInXDaysForce) {
                        interestForceHashes.add(hash);
                    }
                }
                // Only rows whose source isBlankSource accepts are taken from the extra query;
                // null rows are skipped.
                if (showInXDaysForForce != null) {
                    for (PersonalRecommendEntity p : showInXDaysForForce) {
                        if (p != null && isBlankSource(p.getEventSourceString())) {
                            showForceHashes.add(p.getHashValue());
                        }
                    }
                }
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "" + recentHashes
                            + ", \nhistorys: " + allHashes
                            + ", eventToHashes: " + eventToHashes
                            + "" + newSongShowIn7Days
                            + "" + playIn30DaysHashes
                            + ", \nshowInXDaysForForce: " + showForceHashes
                            + ", \nplayInXDaysForForce: " + playForceHashes
                            + ", \ninterestInXDaysForForce: " + interestForceHashes);
                }
            }

            /**
             * Refreshes the caches when they were never loaded or are more than a day old, then
             * walks the list once. Songs matching shouldFilterSong are removed and their hashes
             * added to duplicated. Fixed-position songs are taken out for repositionFixedSongs.
             * Songs in recentHashes are taken out and appended after the rest, in their original
             * order. A null or empty list only triggers the refresh.
             */
            @Override
            void filterSongs(List<KGSong> songs, Set<String> duplicated) {
                // 进程内初始化
                if (allHashes == null
                        || recentHashes == null
                        || System.currentTimeMillis() - lastLoadTime > TimeUnit.DAYS.toMillis(1)
                ) {
                    long start = System.currentTimeMillis();
                    refreshHistory();
                    long cost = System.currentTimeMillis() - start;
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "init cost: " + cost);
                    }
                }
                if (songs != null && !songs.isEmpty()) {
                    // With a null set, the hashes go into a local set the caller never sees; the
                    // list changes still apply, but the removed hashes are not reported back.
                    duplicated = duplicated != null ? duplicated : new HashSet<String>();
                    int rawSongCount = songs.size();
                    int rawDuplicateCount = duplicated.size();
                    Iterator<KGSong> iterator = songs.iterator();
                    List<KGSong> duplicateSongList = new ArrayList<>();
                    List<KGSong> fixedSongs = new ArrayList<>();
                    while (iterator.hasNext()) {
                        KGSong song = iterator.next();
                        if (song == null) continue;
                        // Filtering comes before the fixed-position check, so a fixed song that
                        // matches the history is removed rather than repositioned.
                        if (shouldFilterSong(song)) {
                            try {
                                duplicated.add(song.getHashValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            iterator.remove();
                        } else {
                            if (song.isFixedPosition()) {
                                fixedSongs.add(song);
                                iterator.remove();
                                if (DebugLog.isDebug) {
                                    logSongDecision("reposition fixed song", song);
                                }
                            } else if (recentHashes.contains(song.getHashValue())) {
                                duplicateSongList.add(song);
                                iterator.remove();
                                if (DebugLog.isDebug) {
                                    logSongDecision("show 7-30 day duplicate", song);
                                }
                            } else if (DebugLog.isDebug) {
                                logSongDecision("show", song);
                            }
                        }
                    }
                    // Recent duplicates are appended before fixed songs are placed, so the fixed
                    // positions count them too.
                    if (!duplicateSongList.isEmpty()) {
                        songs.addAll(duplicateSongList);
                    }
                    // Runs even when no fixed song was found; it then returns at once.
                    repositionFixedSongs(songs, fixedSongs);
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "SongCount: " + rawSongCount + "->" + songs.size()
                                + ", DuplicateCount: " + rawDuplicateCount + "->" + duplicated.size()
                        );
                    }
                }
            }

            /**
             * Decides removal by the song's kind, and only one branch applies. Force-filter songs
             * are checked against the three force sets. New songs are checked against the 7-day
             * show set, the play-window set and type 2 or 3 events. Every other song is removed
             * when its hash appears anywhere in allHashes. A force-filter or new song whose hash
             * is only in allHashes is kept.
             */
            private boolean shouldFilterSong(KGSong song) {
                if (song == null) {
                    return true;
                }
                String hash = song.getHashValue();
                if (song.isForceFilter()) {
                    if (showForceHashes.contains(hash)) {
                        if (DebugLog.isDebug) logSongDecision("force filtered-show", song);
                        return true;
                    } else if (playForceHashes.contains(hash)) {
                        if (DebugLog.isDebug) logSongDecision("force filtered-play", song);
                        return true;
                    } else if (interestForceHashes.contains(hash)) {
                        if (DebugLog.isDebug) logSongDecision("force filtered-interest", song);
                        return true;
                    }
                } else if (song.isNewSong()) {
                    if (newSongShowIn7Days.contains(hash)) {
                        if (DebugLog.isDebug) logSongDecision("filtered-newSongShowIn7Days", song);
                        return true;
                    } else if (playIn30DaysHashes.contains(hash)) {
                        if (DebugLog.isDebug) logSongDecision("filtered-playIn30Days", song);
                        return true;
                    } else if (hasEventHash(2, hash)
                            || hasEventHash(3, hash)) {
                        if (DebugLog.isDebug) logSongDecision("filtered-DOWNLOAD or COLLECTION", song);
                        return true;
                    }
                } else if (allHashes.contains(hash)) {
                    if (DebugLog.isDebug) logSongDecision("filtered-normal", song);
                    return true;
                }
                return false;
            }

            /**
             * Inserts fixedSongs into songs at their fixed positions in ascending order, so each
             * insertion shifts the later songs into place. Positions at or beyond the final size
             * are appended first. Example: songs [A, B, C] with X at 0 and Y at 2 gives [X, A, B,
             * C], then [X, A, Y, B, C], with Y at index 2. With Y at 9 instead, the final size is
             * 5, so Y is appended first and X then inserted at 0, giving [X, A, B, C, Y].
             */
            private void repositionFixedSongs(List<KGSong> songs, List<KGSong> fixedSongs) {
                if (fixedSongs.isEmpty()) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "repositionFixedSongs: no fixed song");
                    }
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "repositionFixedSongs origin:\n" + formatSongList(fixedSongs));
                }
                // Sorts in ascending fixed position, so the last element holds the largest
                // position and the check below needs to look only at it.
                Collections.sort(fixedSongs, new Comparator<KGSong>() {
                    @Override
                    public int compare(KGSong song1, KGSong song2) {
                        return song1.getFixedPosition() - song2.getFixedPosition();
                    }
                });
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "repositionFixedSongs sorted:\n" + formatSongList(fixedSongs));
                }
                // Final length once every fixed song is back in the list.
                int size = songs.size() + fixedSongs.size();
                if (fixedSongs.get(fixedSongs.size() - 1).getFixedPosition() >= size) {
                    Iterator<KGSong> fixedSongIterator = fixedSongs.iterator();
                    while (fixedSongIterator.hasNext()) {
                        KGSong song = fixedSongIterator.next();
                        int position = song.getFixedPosition();
                        if (position >= size) {
                            if (DebugLog.isDebug) {
                                logSongDecision("repositionFixedSongs, "
                                    + position + " >= " + size + ", put to last", song);
                            }
                            songs.add(song);
                            fixedSongIterator.remove();
                        }
                    }
                }
                for (KGSong song : fixedSongs) {
                    int position = song.getFixedPosition();
                    // Negative positions go to the front, and positions past the current length go
                    // to the end; this keeps add(index) within its allowed range.
                    if (position < 0) {
                        position = 0;
                    } else if (position > songs.size()) {
                        position = songs.size();
                    }
                    songs.add(position, song);
                    if (DebugLog.isDebug) {
                        logSongDecision("repositionFixedSongs, add to " + position, song);
                    }
                }
                // In debug builds, throws when the final length differs from the original count
                // plus the fixed songs.
                if (DebugLog.isDebug && size != songs.size()) {
                    throw new RuntimeException("repositionFixedSongs has sth wrong: "
                        + size + " != " + songs.size());
                }
            }

            /**
             * Renders each song as its fixed position and display name, for the debug logs in
             * repositionFixedSongs.
             */
            private String formatSongList(List<KGSong> songs) {
                return CollectionUtils.join("", songs, new CollectionUtils.ElementFormatter<KGSong>() {
                    @Override
                    public Object format(KGSong song) {
                        return song.getFixedPosition() + " : " + song.getDisplayName();
                    }
                });
            }

            /**
             * Debug-only trace line naming the decision and the song's display name and hash; a
             * null song is logged as null.
             */
            private void logSongDecision(String reason, KGSong song) {
                DebugLog.debug(TAG, reason + " " + (song == null ? "null"
                        : (song.getDisplayName() + " " + song.getHashValue())));
            }

            /**
             * Gives false when the map is not loaded or no event of that type was recorded.
             */
            private boolean hasEventHash(int type, String hash) {
                return eventToHashes != null
                        && eventToHashes.get(type) != null
                        && eventToHashes.get(type).contains(hash);
            }

            /**
             * Creates the set for a type on first use; does nothing before refreshHistory has
             * created the map.
             */
            private void addEventHash(int type, String hash) {
                if (eventToHashes == null) {
                    return;
                }
                Set<String> set = eventToHashes.get(type);
                if (set == null) {
                    eventToHashes.put(type, set = new HashSet<>());
                }
                set.add(hash);
            }
        }

        /**
         * Used when IpcClient.isLocalService(1010) is false. recordHistory packs the event into a
         * Bundle and sends it with IpcClient.callOneWay as call type 1, which
         * LocalHistoryBox.onRemoteCall handles on the other side.
         */
        private static class RemoteHistoryBox extends HistoryBox {
            @Override
            void recordHistory(String hash, int eventType, String eventSource) {
                Bundle bundle = new Bundle();
                bundle.putString("", hash);
                bundle.putInt("", eventType);
                bundle.putString("", eventSource);
                IpcClient.callOneWay(1010, 1, bundle);
            }

            @Override
            void filterSongs(List<KGSong> songs, Set<String> duplicated) {
                throw new RuntimeException("跨进程调用需作实现");
            }
        }

        /**
         * RemoteHistoryBox has no fields, so a fresh one is made on each call; the local case
         * returns the same singleton every time.
         */
        public static HistoryBox getInstance() {
            return IpcClient.isLocalService(1010) ? LocalHistoryBox.INSTANCE : new RemoteHistoryBox();
        }

        /**
         * Only LocalHistoryBox implements IpcCallback, so the cast succeeds only on the instance
         * returned when the 1010 service is local.
         */
        public IpcCallback asIpcCallback() {
            return (IpcCallback) this;
        }

        abstract void recordHistory(String hash, int eventType, String eventSource);

        abstract void filterSongs(List<KGSong> songs, Set<String> duplicated);
    }

    /**
     * Example: defaultIfNegative(-3, 0) returns 0, while 0 and 5 come back unchanged.
     */
    public static int defaultIfNegative(int value, int thisDefault) {
        return value < 0 ? thisDefault : value;
    }

    /**
     * Maps an event type to the label that findSourceType searches for in a source string; types
     * other than 0 to 3 fall to the default label.
     */
    public static String getTypeLabel(int eventType) {
        switch (eventType) {
            case 3:
                return "";
            case 2:
                return "";
            case 1:
                return "init";
            case 0:
                return "none";
            default:
                return "";
        }
    }
}
