package com.zaltatro.android.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.List;

/**
 * The offline downloads of playlists: the songs of a playlist that keeps its songs on the device
 * (permission 1) are downloaded under a holder of that playlist, so that they stay while the
 * playlist holds them. The work goes to the file manager's download service.
 */
public class DownloadManager2 {
    private static final DownloadManager2 INSTANCE = new DownloadManager2();

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    /** The playlists whose downloads were started in this process. */
    private final java.util.Set<Long> startedLists = new java.util.HashSet<Long>();

    private DownloadManager2() {
    }

    /** The holder of one playlist's downloads. */
    static FileHolder holderOf(long listId) {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(),
                com.zaltatro.common.filemanager.service.download.DownloadManager2.getFolder(listId));
    }

    /** Downloads the songs into the playlist; songs without a hash have no file to fetch. */
    public void startDownload(List<? extends KGMusic> songs, long listId) {
        if (songs == null || !com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return;
        }
        FileHolder holder = holderOf(listId);
        synchronized (startedLists) {
            startedLists.add(listId);
        }
        for (KGMusic song : songs) {
            if (song == null) {
                continue;
            }
            KGFile file = song.toKGFile();
            if (!TextUtils.isEmpty(file.getHash())) {
                com.zaltatro.common.filemanager.service.download.DownloadManager2.download(file, holder, false);
            }
        }
    }

    /** Stops the playlist's downloads and lets its hold on their files go (the playlist is deleted). */
    public void removePlaylistDownloads(long listId) {
        if (!com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return;
        }
        FileHolder holder = holderOf(listId);
        com.zaltatro.common.filemanager.service.download.DownloadManager2.stopAll(holder);
        com.zaltatro.common.filemanager.service.download.DownloadManager2.releaseHolder(holder);
    }

    /** Drops the download of one song (by its file key) from the playlist. */
    public void removeDownload(String fileKey, long cloudId, long listId) {
        if (TextUtils.isEmpty(fileKey)
                || !com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return;
        }
        com.zaltatro.common.filemanager.service.download.DownloadManager2.deleteDownload(fileKey, holderOf(listId));
    }

    /** Stops the playlists' downloads started in this process; their files stay held. */
    public void stop() {
        if (!com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return;
        }
        synchronized (startedLists) {
            for (Long listId : startedLists) {
                com.zaltatro.common.filemanager.service.download.DownloadManager2.stopAll(holderOf(listId));
            }
        }
    }

    /**
     * Starts again the downloads of every playlist whose auto-download is on, with the songs that it
     * holds now (the playlists changed, e.g. local and cloud lists were merged).
     */
    public void refresh() {
        if (!com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return;
        }
        for (com.zaltatro.android.common.entity.Playlist playlist : com.zaltatro.framework.database.KGPlayListDao.getAllPlaylists()) {
            int listId = playlist.getListId();
            if (com.zaltatro.common.utils.WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(listId)) {
                startDownload(com.zaltatro.framework.database.PlaylistSongDao.getPlaylistSongs(listId, ""), listId);
            }
        }
    }

    /** Stops the downloads of one playlist (its auto-download is turned off); the files done stay held. */
    public void cancelPlaylistDownload(long listId) {
        if (!com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return;
        }
        com.zaltatro.common.filemanager.service.download.DownloadManager2.stopAll(holderOf(listId));
        synchronized (startedLists) {
            startedLists.remove(listId);
        }
    }

    /** The song (by its file id) left the playlist: its download there is dropped. */
    public void onSongRemovedFromPlaylist(long fileId, long mixId, long listId) {
        KGFile file = com.zaltatro.common.filemanager.service.download.DownloadManager2.getFileById(fileId);
        if (file != null) {
            removeDownload(file.getFileKey(), mixId, listId);
        }
    }

    /** The pages that hear how the playlists' song downloads go. */
    private final java.util.List<com.zaltatro.android.download.listener.DownloadStateListener> stateListeners =
            new java.util.concurrent.CopyOnWriteArrayList<com.zaltatro.android.download.listener.DownloadStateListener>();

    /** Hands the download service's state changes of the playlists' downloads on to stateListeners. */
    private final com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2 stateBridge =
            new com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2() {
                @Override
                public void onProgressChanged(long jobId, com.zaltatro.common.filemanager.entity.KGDownloadingInfo info) {
                }

                @Override
                public void onStateChanged(long jobId, com.zaltatro.common.filemanager.entity.KGDownloadingInfo info, int errorCode) {
                    if (info == null) {
                        return;
                    }
                    com.zaltatro.common.filemanager.downloadengine.entity.DownloadState state = info.getState();
                    for (com.zaltatro.android.download.listener.DownloadStateListener listener : stateListeners) {
                        if (state == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                                || state == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
                            listener.onDownloading(info.getHash());
                        } else if (state == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                                || state == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_FAILED
                                || state == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                            listener.onDownloadFinished(info.getHash(),
                                    state == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED);
                        }
                    }
                }
            };

    public void addListener(com.zaltatro.android.download.listener.DownloadStateListener listener) {
        if (listener == null || stateListeners.contains(listener)) {
            return;
        }
        stateListeners.add(listener);
        if (stateListeners.size() == 1) {
            com.zaltatro.common.filemanager.service.download.DownloadManager2.registerListener(
                    FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), stateBridge, true);
        }
    }

    public void removeListener(com.zaltatro.android.download.listener.DownloadStateListener listener) {
        if (stateListeners.remove(listener) && stateListeners.isEmpty()) {
            com.zaltatro.common.filemanager.service.download.DownloadManager2.unregisterListener(
                    FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), stateBridge);
        }
    }

    /**
     * Hears the offline downloads of a playlist's songs (by hash) for a song list page: a download
     * going on, and a download that ended, failed (fail) or complete.
     */
    public interface OfflineListener {
        void onDownloadSuccess(String hashKey);

        void onDownloadFinished(String hashKey, boolean fail);
    }

    private final java.util.Map<OfflineListener, com.zaltatro.android.download.listener.DownloadStateListener> offlineListeners =
            new java.util.concurrent.ConcurrentHashMap<OfflineListener, com.zaltatro.android.download.listener.DownloadStateListener>();

    public void addOfflineListener(final OfflineListener listener) {
        if (listener == null || offlineListeners.containsKey(listener)) {
            return;
        }
        com.zaltatro.android.download.listener.DownloadStateListener bridge =
                new com.zaltatro.android.download.listener.DownloadStateListener() {
                    @Override
                    public void onDownloading(String hash) {
                        listener.onDownloadSuccess(hash);
                    }

                    @Override
                    public void onDownloadFinished(String hash, boolean loadComplete) {
                        listener.onDownloadFinished(hash, !loadComplete);
                    }
                };
        offlineListeners.put(listener, bridge);
        addListener(bridge);
    }

    public void removeOfflineListener(OfflineListener listener) {
        if (listener == null) {
            return;
        }
        com.zaltatro.android.download.listener.DownloadStateListener bridge = offlineListeners.remove(listener);
        if (bridge != null) {
            removeListener(bridge);
        }
    }

    /** Stops those downloads and forgets the playlists (the main screen is closing). */
    public void release() {
        stop();
        synchronized (startedLists) {
            startedLists.clear();
        }
    }
}
