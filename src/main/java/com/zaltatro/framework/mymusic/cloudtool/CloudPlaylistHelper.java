package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudlist.SongBatch;
import com.zaltatro.framework.mymusic.cloudlist.SongTransParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the sync of the user's cloud playlists (a CloudSyncTask on CloudSyncDispatcher) and tells
 * the listeners how it goes; keeps the state of the running sync: the song counts synced per
 * local list, whether songs were synced, whether the favorites list is in, and the sessions (user
 * ids) whose sync was cancelled at sign-out.
 */
public class CloudPlaylistHelper {

    /** Hears of a playlist sync: it started, and how it ended (success and the error code). */
    public interface CloudPlaylistSync {
        void onSyncStart();

        void onSyncFinish(boolean success, String errMsg);

        void onSyncError();
    }

    /** The song count that the server gave for each local list synced in this run. */
    public static final Map<Integer, Integer> syncedSongCounts = new ConcurrentHashMap<Integer, Integer>();
    /** Whether this run stored songs of a list. */
    public static volatile boolean hasSyncedSongs;

    private static final List<CloudPlaylistSync> listeners = new CopyOnWriteArrayList<CloudPlaylistSync>();
    /** Listeners for one run only: dropped when it ends. */
    private static final List<CloudPlaylistSync> runListeners = new CopyOnWriteArrayList<CloudPlaylistSync>();
    private static volatile boolean favoriteInitialized;
    private static volatile CloudPlaylistHelper instance;

    private final Set<Long> cancelledSessions = new HashSet<Long>();

    public static CloudPlaylistHelper getInstance() {
        if (instance == null) {
            synchronized (CloudPlaylistHelper.class) {
                if (instance == null) {
                    instance = new CloudPlaylistHelper();
                }
            }
        }
        return instance;
    }

    public static void registerSyncListener(CloudPlaylistSync listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterSyncListener(CloudPlaylistSync listener) {
        listeners.remove(listener);
    }

    /**
     * Syncs the playlists; the listener hears of this run only. With asyncCall the listeners hear
     * the start, progress and result; with coverCheck covers are sent once per user.
     */
    public static void refreshPlaylists(CloudPlaylistSync listener, boolean coverCheck, boolean asyncCall) {
        if (listener != null) {
            runListeners.add(listener);
        }
        CloudSyncTask task = new CloudSyncTask(asyncCall, coverCheck);
        CloudSyncDispatcher.getInstance().dispatch(1, task);
    }

    public synchronized boolean isCancelled(long sessionId) {
        return cancelledSessions.contains(sessionId);
    }

    /** At sign-out: the signed-in user's running sync stops, and its state goes. */
    public synchronized void clear() {
        cancelledSessions.add(UserPrefs.getValidUserId());
        CloudSyncDispatcher.getInstance().stop();
        syncedSongCounts.clear();
        hasSyncedSongs = false;
        favoriteInitialized = false;
    }

    /** The network is back: the signed-in user's lists sync again in the background. */
    public void resumeSync() {
        resetState();
        refreshPlaylists(null, false, true);
    }

    /** A new run begins: the state of the one before goes; the user signed in again is not cancelled. */
    public synchronized void resetState() {
        cancelledSessions.remove(UserPrefs.getValidUserId());
        syncedSongCounts.clear();
        hasSyncedSongs = false;
    }

    /** The server's lists that can be stored: each named, each server list once. */
    public List<Playlist> filterPlaylists(List<Playlist> playlists) {
        ArrayList<Playlist> kept = new ArrayList<Playlist>();
        Set<Integer> serverIds = new HashSet<Integer>();
        if (playlists == null) {
            return kept;
        }
        for (Playlist playlist : playlists) {
            if (playlist == null || TextUtils.isEmpty(playlist.getListName())) {
                continue;
            }
            int serverId = playlist.getFavoriteCount();
            if (serverId > 0 && !serverIds.add(serverId)) {
                continue;
            }
            kept.add(playlist);
        }
        return kept;
    }

    /** Whether the server's song count differs from the local one. */
    public static boolean isCountMismatch(int serverCount, int localCount) {
        return serverCount != localCount;
    }

    /** A full pull of the lists is waiting when the favorites list isn't in yet. */
    public static boolean hasPendingPull() {
        return !favoriteInitialized;
    }

    public static void setFavoriteInitialized(boolean initialized) {
        favoriteInitialized = initialized;
    }

    public static boolean isFavoriteInitialized() {
        return favoriteInitialized;
    }

    /** The favorites list is synced; once it succeeded it counts as in. */
    public static void onFavoriteSynced(boolean success, String errorMsg) {
        if (success) {
            favoriteInitialized = true;
        }
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist"));
    }

    /**
     * Stores the batch's songs in the local list, in the server's order; returns how many were
     * stored.
     */
    public static int saveSongs(Context context, int localListId, SongBatch batch) {
        if (batch == null || batch.getSongs() == null) {
            return 0;
        }
        int saved = 0;
        int weight = 0;
        for (SongTransParam param : batch.getSongs()) {
            CloudMusicItem item = param.createTask("云收藏");
            long songId = KGMusicDao.insertMusic(item);
            if (songId > 0 && PlaylistSongDao.addLocalSong(localListId, songId, 0, weight) > 0) {
                saved++;
            }
            weight++;
        }
        return saved;
    }

    public static void notifySyncStart() {
        for (CloudPlaylistSync listener : allListeners()) {
            listener.onSyncStart();
        }
        de.greenrobot.event.EventBus.getDefault().post(new CloudSyncEvent());
    }

    /** A list of the run is stored: the playlist screens reload. */
    public static void notifySyncProgress() {
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist"));
    }

    /** The run ended; its one-run listeners go. */
    public static void notifySyncResult(boolean success, String errorCode) {
        for (CloudPlaylistSync listener : allListeners()) {
            listener.onSyncFinish(success, errorCode);
        }
        runListeners.clear();
    }

    private static List<CloudPlaylistSync> allListeners() {
        List<CloudPlaylistSync> all = new ArrayList<CloudPlaylistSync>(listeners);
        all.addAll(runListeners);
        return all;
    }
}
