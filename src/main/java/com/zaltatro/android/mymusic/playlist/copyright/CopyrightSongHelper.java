package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudDeleteTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudModifySongThread;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CopyrightSongHelper {

    /**
     * 版权歌曲检测完毕后的回调
     */
    public interface CopyrightCallback {
        /**
         * Receives the flagged songs that were not replaced, the number sent for replacement as
         * failCount, and the success and skip counts; it is invoked from the main-thread
         * subscriber.
         */
        void onCopyrightResult(List<KGMusic> result, int failCount, int successCount, int skipCount);

        /**
         * Invoked on the computation thread, inside the map stage and before any replacement
         * lookup, only when songs share an audio id but carry different ids.
         */
        void onCopyrightChecked(int totalCount, List<KGMusicForUI> copyrightSongs, int playlistId,
                                HashMap<Long, List<KGMusicForUI>> conflictMap);
    }

    /**
     * 版权歌曲检测
     *
     * @param onLine    待检测的歌曲
     * @param playlistId    歌单id
     * @param callback      检测完毕后的回调
     * @param needFavorite  是否需要区分是否为喜爱的歌曲
     */
    public static Subscription processCopyrightMusic(final List<FeeCheckInfo> onLine,
                                                     final int playlistId, final CopyrightCallback callback,
                                                     final boolean needFavorite) {
        // Keyed and valued by the original audio id of each song sent for replacement; the
        // subscriber marks these as favorites, and the map stage uses it to decide between a fee
        // update and a local rewrite.
        final HashMap<Long, Long> newUIFavList = new HashMap<>();
        // Only its size is read, to report how many songs were sent when the lookup yields
        // nothing.
        final List<Object> songInfo = new ArrayList<>();
        // Holds the first song seen for each positive audio id, so later songs with that id are
        // treated as duplicates.
        final HashMap<Long, KGMusicForUI> uiSet = new HashMap<>();
        // Audio id to a list that starts with the first song seen for that id, followed by later
        // songs whose id differs from it.
        final HashMap<Long, List<KGMusicForUI>> conflictMap = new HashMap<>();
        final List<KGMusicForUI> sameSongList = new ArrayList<>();
        final List<KGMusicForUI> conflictSongs = new ArrayList<>();
        final List<KGMusicForUI> newFeeAllList = new ArrayList<>();

        // The map stage runs on the computation scheduler and the subscriber runs on the main
        // thread; the returned Subscription lets the caller unsubscribe.
        return rx.Observable.<List<FeeCheckInfo>>just(onLine).subscribeOn(Schedulers.computation()).map(new Func1<List<FeeCheckInfo>, CopyrightSongData>() {
            @Override
            public CopyrightSongData call(List<FeeCheckInfo> onLineMusics) {
                // Taken before the loop and passed to onCopyrightChecked as the total.
                int copyRightSongCount = onLineMusics == null ? 0 : onLineMusics.size();
                List<KGMusic> copyRightSongList = new ArrayList<>();
                List<KGMusic> allSongList = new ArrayList<>();
                // Overwritten on every iteration, so only the last song's file hash reaches
                // queryCloudItems.
                String hash = "";
                for (FeeCheckInfo item : onLineMusics) {
                    KGMusicForUI ui = (KGMusicForUI) item.getMusic();
                    boolean sqMark = !TextUtils.isEmpty(ui.getSqHash());
                    boolean isRestricted = ui.isRestricted();
                    long key = ui.getAudioId();
                    hash = ui.getFileHash();

                    // A song counts as flagged only when both fee checks on its download button
                    // pass; every flagged song is collected in newFeeAllList and allSongList,
                    // whether or not it is sent.
                    if (MusicFeeUtils.isFeeSong(ui.downloadBtn()) && MusicFeeUtils.isCopyrightFree
                            (ui.downloadBtn())) {
                        // With needFavorite set, flagged songs that are already favorites, have an
                        // SQ hash or are restricted stay out of the replacement request.
                        if ((FavTagHelper.getInstance().isFavorite(key) || sqMark || isRestricted) && needFavorite) {
                            // do nothing

                        } else {
                            newUIFavList.put(ui.getAudioId(), key);
                            songInfo.add(MusicFeeUtils.toFeeParam(ui));
                            copyRightSongList.add(ui);
                        }

                        newFeeAllList.add(ui);
                        allSongList.add(ui);
                    }
                    // Duplicate detection covers every song, flagged or not; songs with a
                    // non-positive audio id are skipped.
                    if (key > 0) {
                        if (uiSet.containsKey(key)) {
                            KGMusicForUI tempUI = uiSet.get(key);
                            // For example, if the first song has id 5 and a later song with the
                            // same audio id also has id 5, the later one goes to sameSongList; if
                            // it has id 7, it goes to conflictSongs and the map entry becomes
                            // [first, later].
                            Integer lineColor = (int) tempUI.getId();
                            List<KGMusicForUI> conflictList;
                            if (conflictMap.containsKey(key)) {
                                conflictList = conflictMap.get(key);
                            } else {
                                // A new list is seeded with the first song, so each entry lists
                                // every variant, and the entry is stored even when only same-id
                                // duplicates follow.
                                conflictList = new ArrayList<>();
                                conflictList.add(tempUI);
                            }
                            conflictMap.put(key, conflictList);
                            // When the first song's id is 0, a duplicate is recorded in neither
                            // list.
                            if (lineColor != null && lineColor != 0) {
                                int currentColor = (int) ui.getId();
                                if (lineColor == currentColor) {
                                    sameSongList.add(ui);
                                } else {
                                    conflictSongs.add(ui);
                                    conflictList.add(ui);
                                }

                            }
                        } else {
                            uiSet.put(key, ui);
                        }
                    }
                }
                if (conflictSongs.size() > 0) {
                    callback.onCopyrightChecked(copyRightSongCount, conflictSongs, playlistId, conflictMap);
                }

                if (sameSongList.size() > 0) {
                    List<Long> ids = new ArrayList<>();
                    for (KGMusicForUI ui : sameSongList) {
                        ids.add(ui.getSongId());
                    }
                    PlaylistSongDao.updateCopyrightStatus(playlistId, ids);
                }

                if (copyRightSongList.size() > 0) {
                    PlaylistCopyrightApi api = new PlaylistCopyrightApi();
                    // A null result or a zero total ends the stage with null, which sends the
                    // subscriber down the branch that reports songInfo and clears favorites.
                    CopyrightSongData songData = api.fetchRecommendAlbumAudios(copyRightSongList);
                    if (songData == null || songData.getTotalCount() == 0) {
                        return null;
                    }
                    // Every song sent for replacement is first counted as failed; successes are
                    // counted separately below.
                    songData.setFailCount(copyRightSongList.size());
                    HashMap<Integer, KGMusic> recommendMap = songData.getSongMap();
                    HashMap<Integer, KGMusic> map = new HashMap<>();
                    List<Integer> hashKeyList = new ArrayList<>(recommendMap.size());
                    HashSet<Integer> failSet = new HashSet<>();


                    for (Integer key : recommendMap.keySet()) {
                        hashKeyList.add((int) copyRightSongList.get(key).getId());
                        map.put((int) copyRightSongList.get(key).getId(), recommendMap.get(key));
                    }

                    if (DebugLog.enabled) {
                        DebugLog.log("zhpu_post", "map ： " + map.size());
                    }
                    // When this returns null, the stage falls through to return null.
                    List<CloudMusicItem> items = PlaylistSongDao.queryCloudItems(playlistId, hashKeyList, hash);
                    if (items != null) {

                        List<CloudMusicItem> items1 = new ArrayList<>();
                        List<KGMusic> newSubscribes = new ArrayList<>();
                        int newUISuccessCount = 0;

                        for (int i = 0; i < items.size(); i++) {
                            CloudMusicItem cmi = items.get(i);
                            KGMusic ui = map.get((int) cmi.getSongId());
                            if (ui != null) {
                                if (DebugLog.enabled) {
                                    DebugLog.log("zhpu_post", "name3: " + cmi.getMusic().getName() + ", name:" + ui
                                            .getName());
                                }
                                String oldName = cmi.getMusic().getName();
                                String newName = ui.getName();
                                // An entry is replaced only when its stored name equals the
                                // recommended name; other entries stay unchanged and end up in the
                                // skip count.
                                if (oldName.equals(newName)) {

                                    long audioId = ui.getAudioId();
                                    // Matched ids go into failSet, and the loop below removes
                                    // those songs from allSongList, so the callback list holds
                                    // only songs left unreplaced.
                                    failSet.add((int) cmi.getSongId());
                                    // The recommended song's audio id is looked up among the
                                    // original audio ids. On a hit it counts as a success and is
                                    // passed to the fee update; otherwise the entry's music is
                                    // swapped and queued for the local rewrite.
                                    if (newUIFavList.containsKey(audioId)) {
                                        newUISuccessCount++;

                                        newSubscribes.add(ui);
                                    } else {
                                        cmi.setMusic(ui);
                                        items1.add(cmi);
                                    }
                                }
                            }
                        }
                        Iterator iter = allSongList.iterator();
                        while (iter.hasNext()) {
                            KGMusic uis = (KGMusic) iter.next();
                            if (failSet.contains((int) uis.getId())) {
                                iter.remove();
                            }
                        }
                        songData.setSongList(allSongList);
                        FeesManager.getInstance().updateFees(newSubscribes).execute();

                        songData.setSuccessCount(newUISuccessCount);
                        // For example, 5 queried items with 3 successes give a skip count of 2,
                        // which includes items without a recommendation and items whose names
                        // differ.
                        songData.setSkipCount(items.size() - newUISuccessCount);
                        Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
                        CloudModifySongThread thread = new CloudModifySongThread(playlist, KGCommonApplication
                                .getContext(), items1, 1);
                        // Local saving runs synchronously here, before the same thread object is
                        // handed to a worker.
                        thread.saveSongsLocally();
                        ThreadUtils.runOnWorkerThread(thread);
                        return songData;
                    }
                } else {
                    // When no song was sent for replacement, the result carries only the flagged
                    // songs, and every other field keeps its default.
                    CopyrightSongData data = new CopyrightSongData();
                    data.setSongList(allSongList);
                    return data;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CopyrightSongData>() {
            @Override
            public void call(CopyrightSongData songData) {
                if (songData != null) {
                    // Favourites are marked and the event is reported only when the total count is
                    // at least 1.
                    if (songData.getTotalCount() >= 1) {
                        FavTagHelper.getInstance().markFavorites(newUIFavList);
                        callback.onCopyrightResult(songData.getSongList(), songData.getFailCount(),
                                songData.getSuccessCount(), songData.getSkipCount());
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.copyrightEvent)
                                        .setSvar2(String.valueOf(songData.getFailCount()))
                                        .setAbsSvar3(String.valueOf(songData.getSuccessCount()))
                                        .setIvar1(String.valueOf(songData.getSkipCount()))
                        );
                    } else {
                        callback.onCopyrightResult(songData.getSongList(), songData.getFailCount(),
                                songData.getSuccessCount(), songData.getSkipCount());
                    }
                } else {
                    // Reached when the lookup failed or produced nothing; the report and favorite
                    // clearing happen only if songs were actually sent.
                    if (songInfo.size() > 0) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.copyrightEvent)
                                .setSvar2(String.valueOf(songInfo.size()))
                                .setAbsSvar3(String.valueOf(0)));

                        FavTagHelper.getInstance().clearFavorites(playlistId);
                    }

                }

                // The forbidden count is stored as the number of flagged songs on every delivered
                // result, whichever branch ran.
                CloudPlaylistPrefs.getInstance().setForbiddenCount(playlistId, newFeeAllList.size());
            }
        });
    }

    public static Subscription checkCopyrightSync(final int playlistId, List<FeeCheckInfo> onLineMusics) {
        return rx.Observable.<List<FeeCheckInfo>>just(onLineMusics).subscribeOn(Schedulers.computation()).map(new Func1<List<FeeCheckInfo>, Object>() {
            @Override
            public Object call(List<FeeCheckInfo> items) {
                return null;
            }
        }).subscribe();
    }

    /**
     * Each song id is gathered twice: as a long for the local delete and narrowed to an int for
     * the cloud item query.
     */
    public static void removeSongsFromPlaylist(List<KGMusicForUI> list, int playlistId) {
        List<Long> ids = new ArrayList<>();
        List<Integer> hashs = new ArrayList<>();
        for (KGMusicForUI ui : list) {
            ids.add(ui.getId());
            hashs.add((int) ui.getId());
        }
        Playlist playlist = KGPlayListDao.getPlaylistById((long) playlistId);
        // Cloud items are queried before deleteSongs removes the rows, so the delete task receives
        // entries that still exist locally.
        List<CloudMusicItem> items = PlaylistSongDao.queryCloudItems(playlistId, hashs, "");
        CloudDeleteTask thread = new CloudDeleteTask(items, playlist);
        thread.setSourceType(1);
        PlaylistSongDao.deleteSongs(playlistId, ids);
        ThreadUtils.runOnWorkerThread(thread);
        // Posted after the local delete, with the cloud deletion only scheduled on a worker, so
        // listeners can reload the playlist from local data at once.
        EventBus.getDefault().post(new PlaylistChangedEvent());
    }

    /**
     * Produces "key:text,text;key:text", joining entries with ";" and using ":" before a list's
     * first song and "," before later ones. For example, {10:[a,b], 20:[c]} gives "10:a,b;20:c",
     * in HashMap iteration order. Null entries, empty lists and null songs are skipped.
     */
    public static String buildSongIdsString(HashMap<Long, List<KGMusicForUI>> conflictList) {
        StringBuilder idsStr = new StringBuilder();
        if (conflictList != null && conflictList.size() > 0) {
            for (Map.Entry<Long, List<KGMusicForUI>> entry : conflictList.entrySet()) {
                if (entry == null) {
                    continue;
                }
                long songId = entry.getKey();
                List<KGMusicForUI> uis = entry.getValue();
                if (uis == null || uis.size() <= 0) {
                    continue;
                }
                if (idsStr.length() > 0) {
                    idsStr.append(";");
                }
                idsStr.append(songId);
                for (int i = 0; i < uis.size(); i++) {
                    KGMusicForUI ui = uis.get(i);
                    if (ui == null) {
                        continue;
                    }
                    if (i == 0) {
                        idsStr.append(":");
                    } else {
                        idsStr.append(",");
                    }
                    idsStr.append(ui.getDisplayText());
                }
            }
        }
        return idsStr.toString();
    }

    public static String formatSingerAlbum(Context context, String author, String albumName) {
        // Returns the album name alone when the author is empty; otherwise it fills the resource
        // string with the album name and the author, in that order.
        return TextUtils.isEmpty(author) ? albumName :
                context.getString(R.string.kg_copyright_replace_music_singer_album, albumName, author);
    }
}
