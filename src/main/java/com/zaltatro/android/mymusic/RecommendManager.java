/*
 * Builds lists of recommended similar songs for a playlist id and hands them to the RecCallback
 * registered under that id. fetchSimilarSongs either reuses a saved seed from pickCachedAudio or
 * builds a new one in fillRecommendations, drawn from local, favorite or cached cloud songs.
 * fetchSimilarForAudio then reads the similar list from the "local_rec" store or fetches it
 * through SimilarSongFetcher, filters and caches it, and reports onRecResult or onNoResult. The
 * singleton keeps favorite keys, favorite songs and local hashes in memory. These are loaded on
 * the io scheduler and reloaded on broadcasts and CloudSyncEvent. A failed fetch re-enters
 * fetchSimilarSongs, with retryCount allowing three attempts in all.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.android.mymusic.data.MyMusicDataProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.domain.similarsong.SimilarSongFetcher;
import com.zaltatro.android.common.RequestError;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.MyMusicUtils.MvActionListener;
import com.zaltatro.android.mymusic.MyMusicUtils.SyncCallback;
import com.zaltatro.android.mymusic.MyMusicUtils.SyncTask;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncEvent;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton. Building it registers the broadcast receiver and the EventBus subscriber
 * and starts the first favorite and local loads, so the instance exists for as long as the process
 * does.
 */
public class RecommendManager {


    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RecommendManager instance;
    /**
     * Static, and only assigned in the constructor; it reaches the manager through a weak
     * reference.
     */
    private static RecReceiver receiver;

    /**
     * onRecResult receives the seed audio and at least five shuffled songs. onCacheReady fires
     * after favorites (non-empty) or local hashes reload. onNoResult fires when there is no seed,
     * no network, offline mode, or retries run out.
     */
    public interface RecCallback {
        void onRecResult(MyMusicUtils.MvActionListener audio, List<KGMusicForUI> list);

        void onCacheReady();

        void onNoResult();
    }


    /**
     * Pending local-music load, cancelled before a new one starts so only the latest result lands
     * in localPaths.
     */
    private Subscription localSubscription;
    private int recType;
    private int recIndex;
    private int recSource;
    /**
     * Callbacks keyed by playlist id, created lazily on the first non-null registration; results
     * for an id are dropped when no callback is registered under it.
     */
    private HashMap<String, RecCallback> callbacks;
    /**
     * Id of the favorites playlist found by the last favorite load; -1 until one is found.
     */
    private int favPlaylistId = -1;
    /**
     * Favorite songs used as the type 2 seed pool; the list reference is replaced under the
     * instance lock on each favorite load.
     */
    private List<CloudMusicItem> favSongs;
    /**
     * Favorite (mix id, hash) keys used as a set, since every value is true. They match type 2
     * seeds in pickCachedAudio and exclude favorites in isSongRecommendable.
     */
    private ConcurrentHashMap<FileFavKey, Boolean> favKeys;
    /**
     * Hashes of local songs, each mapped to itself, replaced on the main thread by loadLocalMusic.
     */
    private HashMap<String, String> localPaths;
    private int recCount;
    /**
     * Pending favorite load, cancelled before a new one starts.
     */
    private Subscription favSubscription;
    /**
     * Attempt counter shared by every playlist. It starts at 1, is raised before each retry, and
     * is reset to 1 whenever a fetch ends in a result or onNoResult.
     */
    private int retryCount = 1;
    private int lastRecType = 0;


    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public int getRecIndex() {
        return recIndex;
    }

    public void setRecIndex(int recIndex) {
        this.recIndex = recIndex;
    }

    public int getRecSource() {
        return recSource;
    }

    public void setRecSource(int recSource) {
        this.recSource = recSource;
    }

    public int getRecCount() {
        return recCount;
    }

    public void setRecCount(int recCount) {
        this.recCount = recCount;
    }


    /**
     * receiver must be set before registerReceiver, which registers that static field. The loads
     * run on the io scheduler, so callers of getInstance are not blocked. Registering with
     * EventBus is what routes CloudSyncEvent to onEventMainThread.
     */
    private RecommendManager() {
        receiver = new RecReceiver(this);
        registerReceiver();
        favSongs = new ArrayList<>();
        favKeys = new ConcurrentHashMap<>();
        localPaths = new HashMap<>();
        loadFavorites(Schedulers.io());
        loadLocalMusic(Schedulers.io());
        EventBus.getDefault().register(this);
    }


    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both saw null from each building one.
     */
    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) instance = new RecommendManager();
            }
        }
        return instance;
    }


    /**
     * A null callback unregisters the key instead of storing null. An empty key is ignored, though
     * the map is still created.
     */
    public void registerCallback(String key, RecCallback callback) {
        if (callback == null) {
            removeCallback(key);
            return;
        }
        if (callbacks == null) {
            callbacks = new HashMap<String, RecCallback>();
        }
        if (!TextUtils.isEmpty(key)) {
            callbacks.put(key, callback);
        }
    }

    public void removeCallback(String key) {
        if (callbacks == null) return;
        if (!TextUtils.isEmpty(key) && callbacks.containsKey(key)) {
            callbacks.remove(key);
        }
    }

    /**
     * Returns null for an empty key or before any callback was registered.
     */
    public RecCallback getCallback(String key) {
        return TextUtils.isEmpty(key) || callbacks == null ? null : callbacks.get(key);
    }

    /**
     * Runs on the main thread when called from the load subscribers; every non-null callback gets
     * onCacheReady regardless of its key.
     */
    public void notifyCallbacks() {
        if (callbacks == null || callbacks.size() <= 0) return;
        for (HashMap.Entry<String, RecCallback> entry : callbacks.entrySet()) {
            RecCallback callback = entry.getValue();
            if (callback != null) callback.onCacheReady();
        }
    }


    /**
     * Same as the two-argument form with refreshExp false.
     */
    public void loadFavorites(Scheduler scheduler) {
        loadFavorites(scheduler, false);
    }


    /**
     * The previous load is cancelled first. The map step runs on the given scheduler and the
     * result is observed on the main thread. With Schedulers.immediate(), as fetchSimilarSongs
     * uses, the database work runs synchronously on the calling thread. refreshExp only travels
     * inside the posted ExposureTracker.
     */
    public void loadFavorites(Scheduler scheduler, final boolean refreshExp) {

        if (favSubscription != null && !favSubscription.isUnsubscribed()) {
            favSubscription.unsubscribe();
        }
        favSubscription = Observable.just((Object) null)
                .map(new Func1<Object, ConcurrentHashMap<FileFavKey, Boolean>>() {
                    @Override
                    public ConcurrentHashMap<FileFavKey, Boolean> call(Object o) {
                        Playlist fav = null;
                        // A logged-in user's favorites are looked up by the localized playlist
                        // name with argument 2; without a valid user the playlist with id 1 is
                        // used.
                        if (UserPrefs.hasValidUser()) {
                            fav = KGPlayListDao.getPlaylistByName(KGApplication.getContext().getString(R.string.fav_playlist_name), 2);
                        } else {
                            fav = KGPlayListDao.getPlaylistById(1L);
                        }
                        // With no favorites playlist the in-memory favorites keep their old
                        // contents and no callback is notified.
                        if (fav == null) return null;
                        favPlaylistId = fav.getListId();
                        // Holds the same monitor as the synchronized fillRecommendations, so a
                        // seed is never drawn while favKeys and favSongs are half rebuilt.
                        synchronized (RecommendManager.this) {
                        favKeys.clear();
                        favSongs.clear();
                        favSongs = PlaylistSongDao.getPlaylistSongs(favPlaylistId, SourcePathTracer.FAV_PATH);
                        List<FileFavKey> keyList = PlaylistSongDao.getFavKeys(favPlaylistId);
                        if (keyList != null) {
                            for (FileFavKey key : keyList) {
                                favKeys.put(key, true);
                            }
                        }
                        }
                        // The live favKeys map itself is posted, not a snapshot, so later loads
                        // change what subscribers see.
                        EventBus.getDefault().post(new ExposureTracker(favKeys, refreshExp));
                        if (DebugLog.isDebug) DebugLog.log("zhpu_rec", "getfav " + favKeys.size());

                        return favKeys;
                    }
                })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ConcurrentHashMap<FileFavKey, Boolean>>() {
                    @Override
                    public void call(ConcurrentHashMap<FileFavKey, Boolean> keys) {
                        // Callbacks hear about a reload only when at least one favorite key was
                        // found.
                        if (keys != null && keys.size() > 0) {
                            notifyCallbacks();
                        }
                    }
                });
    }


    /**
     * Returns the live concurrent map, which later favorite loads clear and refill.
     */
    public ConcurrentHashMap<FileFavKey, Boolean> getFavKeys() {
        return favKeys;
    }

    /**
     * Reads the local music list on the given scheduler and collects its hashes into a new map, so
     * duplicate hashes collapse into one entry. An empty result leaves localPaths unchanged, but
     * notifyCallbacks runs either way.
     */
    private void loadLocalMusic(Scheduler scheduler) {

        if (localSubscription != null && !localSubscription.isUnsubscribed()) {
            localSubscription.unsubscribe();
        }
        localSubscription = Observable.just((Object) null)
                .map(new Func1<Object, HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> call(Object o) {
                        HashMap<String, String> map = new HashMap<>();
                        ArrayList<LocalMusic> list = MyMusicDataProvider.INSTANCE.getLocalMusicList();
                        for (LocalMusic music : list) {
                            map.put(music.getHash(), music.getHash());
                        }
                        return map;
                    }
                })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, String>>() {
                    @Override
                    public void call(HashMap<String, String> localHash) {
                        if (localHash != null && localHash.size() > 0) {
                            // Cleared and refilled on the main thread, after the background map
                            // step has finished.
                            localPaths.clear();
                            localPaths.putAll(localHash);

                        }
                        notifyCallbacks();
                    }
                });
    }

    /**
     * Login and logout reset all recommendation state. Cloud sync success, cloud delete and the
     * favorite button state reload favorites. Local audio change, cache complete and cache clear
     * reload local hashes.
     */
    private void registerReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.zaltatro.android.user_logout");
        intent.addAction("com.zaltatro.android.user_login_success");
        intent.addAction("android.intent.action.cloudmusic.success");
        intent.addAction("com.zaltatro.android.cloud_music_delete_success");
        intent.addAction("com.zaltatro.android.action.local_audio_change");
        intent.addAction("com.zaltatro.android.action.cache_complete");
        intent.addAction("com.zaltatro.android.clear_song_cache");
        intent.addAction("com.zaltatro.android.update_fav_btn_state");
        BroadcastHelper.registerReceiver(receiver, intent);
    }


    /**
     * Clears the persisted type and time for playlist keys 1 and 0 and for audio 0, the saved
     * album/singer id, and the daily record of picked seed hashes. It also empties the "local_rec"
     * store that holds cached similar lists. The receiver calls it on login and logout.
     */
    public static void resetRecSettings() {
        SettingPreferences.getInstance().clearRectypeAndTimeByPlaylist(1);
        SettingPreferences.getInstance().clearRectypeAndTimeByPlaylist(0);
        SettingPreferences.getInstance().clearRectypeAndTimeByAudio(0);
        SettingPreferences.getInstance().clearRecAlbumSingerId();
        SettingPreferences.getInstance().clearSaveRecAudioHash();
        KeyValueStore.get(KGCommonApplication.getContext(), "local_rec").clear();
    }


    /**
     * Returns the audio saved for (id, type) only when its state is 1, it has a task, and the
     * task's seed hash is still in the source its type names. Type 1 is local music, type 2 is
     * favorite keys, type 3 is cached cloud songs. Any other type, or a seed that has left its
     * source, yields null. For example, a saved type 2 seed with hash H becomes null once H is
     * unfavorited and favorites have reloaded.
     */
    private MyMusicUtils.MvActionListener pickCachedAudio(String id, int type) {
        MyMusicUtils.MvActionListener audio = MyMusicUtils.getRecAudio(KGCommonApplication.getContext(), id, type);
        if (audio != null && audio.getState() == 1) {
            if (audio.getTask() == null) return null;
            boolean sameId = false;
            switch (audio.getTask().getType()) {
                case 1:
                    ArrayList<LocalMusic> localSongs = MyMusicDataProvider.INSTANCE.getLocalMusicList();
                    if (localSongs != null && localSongs.size() > 0) {
                        for (LocalMusic localSong : localSongs) {
                            if (!TextUtils.isEmpty(localSong.getHash()) && localSong.getHash().equals(audio.getTask().getHash())) {
                                sameId = true;
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    if (favKeys != null && favKeys.size() > 0) {
                        for (FileFavKey likeSong : favKeys.keySet()) {
                            if (!TextUtils.isEmpty(likeSong.getHash()) && likeSong.getHash().equals(audio.getTask().getHash())) {
                                sameId = true;
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    // Cached cloud songs are download-cache records resolved to full songs by song
                    // id through KGMusicDao.
                    List<PlayRecord> cloudSongs = DownloadCacheDao.queryAll();
                    List<Long> ids = new ArrayList<Long>(cloudSongs.size());
                    for (int i = 0; i < cloudSongs.size(); i++) {
                        ids.add(cloudSongs.get(i).getSongId());
                    }
                    List<KGMusic> localCloudSongs = KGMusicDao.getKGMusicListByIds(ids);
                    if (localCloudSongs != null && localCloudSongs.size() > 0) {
                        for (KGMusic localCloudSong : localCloudSongs) {
                            if (!TextUtils.isEmpty(localCloudSong.getHash()) && localCloudSong.getHash().equals
                                    (audio.getTask().getHash())) {
                                sameId = true;
                                break;
                            }
                        }
                    }
                    break;
            }

            if (sameId) return audio;
        }

        return null;
    }


    /**
     * Runs on the io scheduler in three steps: find a saved seed or build a new one, stamp
     * audioHash on it, then fetch for it. The stream always ends with null. Results go only
     * through the callback registered under playlistId, and any exception thrown along the chain
     * ends in onNoResult. The retry paths of fetchSimilarForAudio call this method again with the
     * same arguments.
     */
    public void fetchSimilarSongs(String playlistId, String audioHash) {

        // subscribeOn moves the whole chain, including the maps below it, onto the io scheduler
        // even though it appears first.
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, MyMusicUtils.MvActionListener>() {
                    @Override
                    public MvActionListener call(Object o) {
                        return pickCachedAudio(playlistId, 1);
                    }
                })
                .map(new Func1<MyMusicUtils.MvActionListener, MvActionListener>() {
                    @Override
                    public MvActionListener call(MyMusicUtils.MvActionListener audio) {

                        if (audio == null) {
                            // The immediate scheduler reloads favorites on this io thread before
                            // fillRecommendations reads favSongs, so a new seed sees current
                            // favorites; the notification still lands on the main thread.
                            loadFavorites(Schedulers.immediate());
                            audio = new MvActionListener();
                            audio.setAudioHash(audioHash);
                            audio.setState(1);
                            // fillRecommendations may return a different, saved audio instead of
                            // the new one, so the result is reassigned.
                            audio = fillRecommendations(playlistId, audio);
                            return audio;
                        } else {
                            audio.setAudioHash(audioHash);
                            return audio;
                        }
                    }
                })
                .map(new Func1<MvActionListener, ArrayList<KGMusicForUI>>() {
                    @Override
                    public ArrayList<KGMusicForUI> call(MvActionListener audio) {

                        if (audio == null) {
                            if (DebugLog.isDebug) DebugLog.log("zhpu_rec", " audio null");
                            return null;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.log("zhpu_rec", "audio " + audio.getState() + "  ");
                        }
                        if (audio.getState() == 1) {
                            // Neither a cache key nor a seed source leaves nothing to fetch, so
                            // the attempt ends here with onNoResult.
                            if (TextUtils.isEmpty(audio.getCacheKey()) && !audio.hasSource()) {
                                retryCount = 1;
                                if(getCallback(playlistId)!=null){
                                    getCallback(playlistId).onNoResult();
                                }
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("zhpu_rec", "hash audio  : " + (audio.getTask() == null ? " hash " +
                                            "is null" : audio.getTask().getHash()));
                                }
                                // Called on the io thread inside the map step; what happens next
                                // is reported only through the callback.
                                fetchSimilarForAudio(audio, playlistId, audioHash);
                            }
                        }
                        return null;
                    }
                })
                .subscribe(new Action1<ArrayList<KGMusicForUI>>() {
                    @Override
                    public void call(ArrayList<KGMusicForUI> list) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Reset so the next request starts a fresh set of three attempts.
                        retryCount = 1;
                        if(getCallback(playlistId)!=null) getCallback(playlistId).onNoResult();
                    }
                });
    }


    /**
     * Synchronized on the instance, like the favorite rebuild. It re-checks for a saved seed, then
     * works out which sources have songs. Songs picked as seeds earlier today are filtered out of
     * each source, and a source is available only if something is left. When nothing is left, or
     * the record is from another day or missing, the record is reset and every non-empty source is
     * used whole. A type is then chosen and a random seed drawn from its list.
     */
    private synchronized MyMusicUtils.MvActionListener fillRecommendations(String playlistId, MyMusicUtils
            .MvActionListener audio) {

        // A seed saved in the meantime, for example by an earlier request, wins over building a
        // new one.
        MyMusicUtils.MvActionListener savedAudio = pickCachedAudio(playlistId, 1);
        if (savedAudio != null) return savedAudio;

        audio.setState(1);

        SyncCallback callback = new SyncCallback();
        SparseArray<Object> songs = new SparseArray<Object>(3);
        ArrayList<Integer> availableTypes = new ArrayList<Integer>(3);

        ArrayList<LocalMusic> localSongs = MyMusicDataProvider.INSTANCE.getLocalMusicList();
        // The local list is dereferenced here, so it must not be null.
        callback.setHasLocal(localSongs.size() > 0);

        callback.setHasFav(favSongs != null && favSongs.size() > 0);

        List<PlayRecord> cloudSongs = DownloadCacheDao.queryAll();
        List<Long> ids = new ArrayList<Long>(cloudSongs.size());
        for (int i = 0; i < cloudSongs.size(); i++) {
            ids.add(cloudSongs.get(i).getSongId());
        }
        List<KGMusic> localCloudSongs = KGMusicDao.getKGMusicListByIds(ids);
        callback.setHasCloud(localCloudSongs != null && localCloudSongs.size() > 0);

        // [0] is the day of month, [1] the comma-separated hashes already picked on that day
        String[] recHashes = SettingPreferences.getInstance().getSaveRecAudioHash();
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        String savedHashs;
        if (recHashes != null) {
            // Only the day of month is compared with the record's first element.
            if (today.equals(recHashes[0])) {
                savedHashs = recHashes[1];
                // Example: record {"12", "a,b"} on day 12, local songs [a, c], favorite songs [b],
                // no cloud songs. Local keeps [c] and becomes available as type 1, while favorites
                // empty out and are skipped.
                List<String> savedHashsList = Arrays.asList(savedHashs.split(","));
                HashMap<String, String> hashMap = new HashMap<>(savedHashsList.size());
                for (String hash : savedHashsList) {
                    hashMap.put(hash, hash);
                }

                if (callback.hasLocal()) {
                    ArrayList<LocalMusic> filterSongs = new ArrayList<>(localSongs);
                    Iterator<LocalMusic> iterator = filterSongs.iterator();
                    while (iterator.hasNext()) {
                        LocalMusic music = iterator.next();
                        if (hashMap.containsKey(music.getHash())) iterator.remove();
                    }
                    if (filterSongs.size() > 0) {
                        availableTypes.add(1);
                        songs.put(1, filterSongs);
                    }
                }

                if (callback.hasFav()) {
                    ArrayList<CloudMusicItem> favoriteSongs = new ArrayList<>(favSongs);
                    Iterator<CloudMusicItem> iterator1 = favoriteSongs.iterator();
                    while (iterator1.hasNext()) {
                        CloudMusicItem music = iterator1.next();
                        if (hashMap.containsKey(music.getHash())) iterator1.remove();
                    }
                    if (favoriteSongs.size() > 0) {
                        availableTypes.add(2);
                        songs.put(2, favoriteSongs);
                    }
                }
                if (callback.hasCloud() && localCloudSongs != null) {
                    ArrayList<KGMusic> filterSongs = new ArrayList<>(localCloudSongs);
                    Iterator<KGMusic> iterator2 = filterSongs.iterator();
                    while (iterator2.hasNext()) {
                        KGMusic music = iterator2.next();
                        if (hashMap.containsKey(music.getHash())) iterator2.remove();
                    }
                    if (filterSongs.size() > 0) {
                        availableTypes.add(3);
                        songs.put(3, filterSongs);
                    }

                }

                // Every seed was used today, so the daily cycle starts over with the full lists
                // and an empty record.
                if (songs.size() == 0) {
                    savedHashs = "";
                    SettingPreferences.getInstance().setSaveRecAudioHash("");
                    addAvailableTypes(availableTypes, songs, callback, localSongs, localCloudSongs);
                }
            } else {
                savedHashs = "";
                SettingPreferences.getInstance().setSaveRecAudioHash("");
                addAvailableTypes(availableTypes, songs, callback, localSongs, localCloudSongs);
            }
        } else {
            savedHashs = "";
            SettingPreferences.getInstance().setSaveRecAudioHash("");
            addAvailableTypes(availableTypes, songs, callback, localSongs, localCloudSongs);
        }

        // No source has any songs, so the audio is marked without source and the daily record is
        // cleared; fetchSimilarSongs then reports onNoResult unless a cache key is set.
        if (songs.size() == 0) {
            audio.setHasSource(false);
            SettingPreferences.getInstance().clearSaveRecAudioHash();
        } else {
            audio.setHasSource(true);
            // The type MyMusicUtils has stored for this playlist id is kept when that source still
            // has unused songs.
            int lastType = MyMusicUtils.getRecType(playlistId);
            SyncTask task = new SyncTask();

            Random random = new Random();
            if (availableTypes.contains(lastType)) {
                task.setType(lastType);

            } else {
                // Each saved entry is parsed back from JSON. The first one whose seed still exists
                // under its type's playlist key is returned as is. That early return skips
                // appending to the daily record.
                if (savedRecTypes.size() > 0) {
                    for (String json : savedRecTypes.values()) {
                        try {
                            MvActionListener recAudio = MvActionListener.fromJson(new JSONObject(json));
                            if (recAudio == null || recAudio.getTask() == null) continue;
                            MvActionListener recursive = pickCachedAudio(MyMusicUtils.getPlaylistKey(recAudio
                                    .getTask().getType()), recAudio.getState());
                            if (recursive != null) return recursive;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A uniform pick among the available types; with types [1, 3], each has a
                // one-in-two chance.
                lastType = availableTypes.get(random.nextInt(availableTypes.size()));
                task.setType(lastType);

            }
            // The seed is drawn at random from the chosen type's list in songs, which leaves out
            // today's hashes. Each list is non-empty here, because its type is only available
            // when its list has songs.
            switch (lastType) {
                case 3:
                    List<KGMusic> cloudPool = (List<KGMusic>) songs.get(3);
                    int index = random.nextInt(cloudPool.size());
                    KGMusic song = cloudPool.get(index);
                    String hash = song.getHash();
                    String id = song.getDisplayName();
                    task.setHash(hash);
                    task.setDisplayName(id);

                    break;
                case 1:
                    List<LocalMusic> localPool = (List<LocalMusic>) songs.get(1);
                    int index1 = random.nextInt(localPool.size());
                    LocalMusic song1 = localPool.get(index1);
                    String hash1 = song1.getHash();
                    String id1 = song1.getDisplayName();
                    task.setHash(hash1);
                    task.setDisplayName(id1);


                    break;
                case 2:
                    List<CloudMusicItem> favPool = (List<CloudMusicItem>) songs.get(2);
                    int index2 = random.nextInt(favPool.size());
                    KGMusic song2 = favPool.get(index2).getKGMusic();
                    String hash2 = song2.getHash();
                    String id2 = song2.getDisplayName();
                    task.setHash(hash2);
                    task.setDisplayName(id2);

                    break;
            }
            // The seed hash is appended to today's record. Continuing the example above, drawing c
            // turns "a,b" into "a,b,c", and on the first pick of a day the record is just the
            // hash.
            savedHashs = TextUtils.isEmpty(savedHashs) ? String.valueOf(task.getHash()) : savedHashs + "," + task.getHash
                    ();
            // The caller fetches similar songs for this task's hash and display name.
            audio.setTask(task);
            SettingPreferences.getInstance().setSaveRecAudioHash(savedHashs);
        }
        return audio;
    }


    /**
     * Adds each non-empty source unfiltered, always in the order 1, 2, 3. For type 2 it stores the
     * live favSongs list rather than a copy.
     */
    public void addAvailableTypes(ArrayList<Integer> availableTypes, SparseArray<Object> songs,
                                  SyncCallback callback, ArrayList<LocalMusic> localSongs, List<KGMusic> localCloudSongs) {

        if (callback.hasLocal()) {
            songs.put(1, localSongs);
            availableTypes.add(1);

        }

        if (callback.hasFav()) {
            songs.put(2, favSongs);
            availableTypes.add(2);
        }
        if (callback.hasCloud()) {
            songs.put(3, localCloudSongs);
            availableTypes.add(3);

        }
    }


    /**
     * The audio must have a task, since its hash and display name are read at once. A list stored
     * under the audio's cache key is reused without a request. Otherwise the fetcher is asked for
     * 20 songs, and those that pass isSongRecommendable are cached and delivered. Errors or fewer
     * than five kept songs retry through fetchSimilarSongs: retryCount goes 1 to 2 to 3, and the
     * third failure resets it and reports onNoResult.
     */
    private void fetchSimilarForAudio(final MvActionListener audio, final String playlistId,
                                      final String hash) {

        SyncTask trackTask = audio.getTask();
        final String trackId = trackTask.getHash();
        final String listId = trackTask.getDisplayName();

        // A cache key whose similar list is still stored is read back without a network
        // request.
        ArrayList<KGMusicForUI> list = TextUtils.isEmpty(audio.getCacheKey()) ? null : (ArrayList<KGMusicForUI>) KeyValueStore.get(KGCommonApplication
                .getContext(), "local_rec").getAsObject(audio.getCacheKey());
        // A cached list is stamped with this audio's rec hash and delivered shuffled only when it
        // holds at least five songs and a callback is registered; otherwise nothing is reported.
        if (list != null) {

            setHashOnList(list, audio);
            if (DebugLog.isDebug) {
                DebugLog.log("zhpu_rec", " similar use cache " + list.size());
            }
            if (list.size() >= 5 && getCallback(playlistId) != null) {
                Collections.shuffle(list);
                getCallback(playlistId).onRecResult(audio, list);
                retryCount = 1;
            }


        } else {

            // With no network or outside online mode there is no cache to fall back on, so the
            // attempt ends at once.
            if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                retryCount = 1;
                if(getCallback(playlistId)!=null) getCallback(playlistId).onNoResult();
                return;
            }
            if (!UserPrefs.isOnlineMode()) {
                retryCount = 1;
                if(getCallback(playlistId)!=null) getCallback(playlistId).onNoResult();
                return;
            }

            if (DebugLog.isDebug) DebugLog.log("zhpu_rec", " similar no cache ");
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.REC_SIMILAR_SONG)
                    .setSvar1("\u76f8\u4f3c\u6b4c\u66f2"));
            // Requests up to 20 songs similar to the seed hash, passing the seed's display name
            // and the current user id as a string.
            SimilarSongFetcher.getInstance(KGCommonApplication.getContext()).fetch(trackId, listId, String.valueOf
                    (UserPrefs.getUserId()), 20L, true, new SimilarSongFetcher.Callback() {
                @Override
                public void onNetError(ApmRecord apmRecord, RequestError apmErro) {

                    // retryCount is checked before the increment, so together with the first call
                    // this allows three attempts.
                    if (retryCount < 3) {
                        retryCount++;
                        fetchSimilarSongs(playlistId, hash);
                    } else {
                        retryCount = 1;
                        if(getCallback(playlistId)!=null) getCallback(playlistId).onNoResult();
                    }

                }

                @Override
                public void onDataError(ApmRecord apmRecord, RequestError apmErro) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("zhpu_rec_s", " similar dataErr");
                    }

                    if (retryCount < 3) {
                        retryCount++;
                        fetchSimilarSongs(playlistId, hash);
                    } else {
                        retryCount = 1;
                        if(getCallback(playlistId)!=null) getCallback(playlistId).onNoResult();
                    }
                }

                @Override
                public void onFinish() {
                    if (DebugLog.isDebug) {
                        DebugLog.log("zhpu_rec", " similar done");
                    }
                }

                @Override
                public void onSuccess(KGSong[] playlist) {

                    ArrayList<KGMusicForUI> songs = new ArrayList<>(20);

                    List<KGSong> kgSongs = new ArrayList<>(20);
                    for (KGSong kgSong : playlist) {
                        // Each fetched song carries the seed audio's rec hash, which is also
                        // stamped on lists read back from the cache.
                        kgSong.setRecHash(audio.getRecHash());
                        kgSongs.add(kgSong);
                    }
                    ScanUtil.scanSongs(kgSongs, false);
                    for (int i = 0, size = kgSongs.size(); i < size; i++) {
                        KGSong kgSong = kgSongs.get(i);
                        if (!isSongRecommendable(kgSong)) continue;
                        songs.add(new KGMusicForUI(kgSong.toKGMusic()));
                    }
                    // Fewer than five songs left after filtering counts as a failed attempt, the
                    // same as a network or data error.
                    if (songs.size() < 5) {
                        if (retryCount < 3) {
                            retryCount++;
                            fetchSimilarSongs(playlistId, hash);
                        } else {
                            retryCount = 1;
                            if(getCallback(playlistId)!=null) getCallback(playlistId).onNoResult();
                        }
                    } else {
                        // Cached under "cache_local_rec_local_song" plus the task type plus the
                        // seed hash, with 7200 passed as the store's time value.
                        KeyValueStore.get(KGCommonApplication.getContext(), "local_rec").put
                                ("cache_local_rec_local_song" + trackTask
                                        .getType() + trackId, songs, 7200);
                        // Stored under "save_rectype_and_time_by_audio" + state + type, so state 1
                        // with type 2 gives "save_rectype_and_time_by_audio12".
                        // fillRecommendations later parses these values as JSON when looking for a
                        // fallback seed.
                        saveRecTypeAndTime(audio.getState(), audio.getTask().getType(), audio.toString());
                        if (DebugLog.isDebug) {
                            DebugLog.log("zhpu_rec_audio", "save cache : " + listId + "  cache_local_rec_local_song"
                                    + trackId);

                        }
                        // With no callback registered the list stays cached but is not delivered.
                        if (getCallback(playlistId) != null) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("zhpu_rec_audio", "list size : " + songs.size());
                            }
                            Collections.shuffle(songs);
                            getCallback(playlistId).onRecResult(audio, songs);
                            retryCount = 1;
                        }
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.log("zhpu_rec", " similar : " + playlist.length);
                    }

                }
            });

        }
    }


    public void setLastRecType(int lastRecType) {
        this.lastRecType = lastRecType;
    }

    /**
     * A fetched song is left out if it is already in favorites (matched on mix id plus hash), if
     * it is an MV, or if it is a fee song that the user may not play now.
     */
    private boolean isSongRecommendable(KGSong kgSong) {

        boolean isFav = favKeys.containsKey(new FileFavKey(kgSong.getMixId(), kgSong.getHash()));
        boolean isMV = kgSong.isMv();
        boolean isPreProtect = MusicFeeUtils.isFeeSong(kgSong.getFeeInfo())
                && !MusicFeeUtils.isPlayable(kgSong.getFeeInfo());
        return !(isFav || isMV || isPreProtect);
    }


    /**
     * In-memory only, filled by saveRecTypeAndTime after a successful fetch and emptied by
     * clearState.
     */
    private HashMap<String, String> savedRecTypes = new HashMap<String, String>();


    /**
     * Empties the favorite and saved-type state and cancels pending loads; localPaths is kept. On
     * login and logout the receiver calls this and then starts a fresh favorite load.
     */
    public void clearState() {
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_rec_fav", " mFav : " + favPlaylistId);
        }
        favSongs.clear();
        favKeys.clear();
        savedRecTypes.clear();
        if (localSubscription != null) {
            localSubscription.unsubscribe();
        }
        if (favSubscription != null) {
            favSubscription.unsubscribe();
        }

    }


    /**
     * Gives every song in the list the audio's rec hash, overwriting any earlier value.
     */
    private void setHashOnList(List<KGMusicForUI> list, MyMusicUtils.MvActionListener audio) {

        String recHash = audio.getRecHash();
        for (KGMusicForUI ui : list) {
            ui.setRecHash(recHash);
        }

    }


    /**
     * Builds the key the same way as saveRecTypeAndTime and returns "" when nothing was saved for
     * it.
     */
    public String getSavedRecType(int recType, int id) {
        String key = "save_rectype_and_time_by_audio" + recType + id;
        String str = savedRecTypes.get(key);
        return str == null ? "" : str;
    }


    public void saveRecTypeAndTime(int recType, int id, String timeJson) {
        String key = "save_rectype_and_time_by_audio" + recType + id;
        savedRecTypes.put(key, timeJson);
    }

    /**
     * EventBus delivers this on the main thread, and the favorite reload moves onto the io
     * scheduler with refreshExp false.
     */
    public void onEventMainThread(CloudSyncEvent event) {
        loadFavorites(Schedulers.io());
    }


    /**
     * Holds the manager weakly and ignores broadcasts once the reference is cleared.
     */
    private static class RecReceiver extends BroadcastReceiver {
        private WeakReference<RecommendManager> outerRef;

        public RecReceiver(RecommendManager outer) {
            this.outerRef = new WeakReference<RecommendManager>(outer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (DebugLog.isDebug) DebugLog.log("zhpu_rec", "action :  " + action);
            if (outerRef.get() == null) return;
            // Logout and login are handled alike: clear persisted and in-memory state, then reload
            // favorites.
            if ("com.zaltatro.android.user_logout".equals(action)) {
                RecommendManager.resetRecSettings();
                outerRef.get().clearState();
                outerRef.get().loadFavorites(Schedulers.io());
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                RecommendManager.resetRecSettings();
                outerRef.get().clearState();
                outerRef.get().loadFavorites(Schedulers.io());
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {

                String playlistName = intent
                        .getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                // Only a sync of one fixed playlist name reloads favorites. refreshExp is false
                // when the model's category equals a fixed string and true otherwise, including
                // when the model is missing.
                if ("我喜欢".equals(playlistName)) {
                    CloudMusicModel cloudMusic = (CloudMusicModel) IntentExtras.getExtra(intent,
                            "android.intent.action.cloudmusic.success.model");
                    outerRef.get().loadFavorites(Schedulers.io(), cloudMusic != null
                            && cloudMusic.getCategory().equals("歌曲列表") ? false : true);
                }

            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {

                // refreshExp follows the "clearCache" extra, which defaults to true.
                outerRef.get().loadFavorites(Schedulers.io(), intent.getBooleanExtra
                        ("clearCache", true));

            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                // Any of these three actions reloads the local hashes.
                outerRef.get().loadLocalMusic(Schedulers.io());
            } else if ("com.zaltatro.android.update_fav_btn_state".equals(action)) {
                // Only a false status, with true as the default, reloads favorites, and it always
                // passes refreshExp true.
                if (!intent.getBooleanExtra("status", true)) {
                    outerRef.get().loadFavorites(Schedulers.io(), true);
                }
            }

        }
    }
}
