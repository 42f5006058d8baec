package com.zaltatro.android.mymusic;

import android.content.Intent;

import com.zaltatro.android.common.entity.DataHolder;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The device's songs as the my-music screens show them: the local songs (LocalMusicDao) and the
 * folders that hold them, cached and reloaded on one worker thread whenever the songs change,
 * after which "com.zaltatro.android.action.local_audio_change" tells the screens to redraw. The
 * same worker runs other small background jobs (getInstance().execute).
 */
public class LocalMusicManager {

    public static final String ACTION_LOCAL_AUDIO_CHANGE = "com.zaltatro.android.action.local_audio_change";

    /** The cached local songs, under the names that the callers read them by. */
    public static class SongList extends DataHolder<LocalMusic> {
        public List<LocalMusic> getList() {
            return getData();
        }

        public List<LocalMusic> getLocalMusics() {
            return getData();
        }

        public List<LocalMusic> getLocalSongs() {
            return getData();
        }
    }

    /** The folders of the cached local songs, in the order of the songs. */
    public static class FolderList extends DataHolder<FolderEntity2> {
        public List<FolderEntity2> getList() {
            return getData();
        }

        public List<FolderEntity2> getFolders() {
            return getData();
        }
    }

    public static final SongList MyMusicDataProvider = new SongList();
    public static final DataHolder<LocalMusic> localMusics = MyMusicDataProvider;
    public static final FolderList FolderDataProvider = new FolderList();
    public static final FolderList FolderCache = FolderDataProvider;

    public static final LocalMusicManager instance = new LocalMusicManager();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> pendingRefresh;

    private LocalMusicManager() {
    }

    public static LocalMusicManager getInstance() {
        return instance;
    }

    /** Runs the job on the manager's worker thread, after the jobs given before it. */
    public void execute(Runnable job) {
        worker.execute(job);
    }

    public void postTask(Runnable job) {
        execute(job);
    }

    public void runTask(Runnable job) {
        execute(job);
    }

    public List<LocalMusic> getLocalMusics() {
        return MyMusicDataProvider.getLocalMusics();
    }

    /** Loads the local songs the first time (at the main screen's start). */
    public static void init() {
        refreshLocalMusic();
    }

    /** Forgets the cached songs and folders (the main screen is gone); the next refresh loads them again. */
    public static void clearCache() {
        MyMusicDataProvider.setData(null);
        FolderDataProvider.setData(null);
    }

    /** The local songs changed (saved, moved, scanned): reloads them and tells the screens. */
    public static void notifyLocalMusicChanged() {
        refreshLocalMusic();
    }

    public static void refreshLocalMusic() {
        refreshDelayed(0);
    }

    /** Reloads after the delay; a refresh asked for while one waits replaces it, so a burst of changes loads once. */
    public static void refreshDelayed(long delayMillis) {
        synchronized (instance) {
            if (instance.pendingRefresh != null) {
                instance.pendingRefresh.cancel(false);
            }
            instance.pendingRefresh = instance.worker.schedule(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
        }
    }

    private static void reload() {
        List<LocalMusic> songs;
        try {
            songs = LocalMusicDao.getLocalMusicWithFile(-1);
        } catch (RuntimeException e) {
            DebugLog.error(e);
            return;
        }
        MyMusicDataProvider.setData(songs);
        FolderDataProvider.setData(foldersOf(songs));
        BroadcastHelper.sendBroadcast(new Intent(ACTION_LOCAL_AUDIO_CHANGE));
    }

    /**
     * Keeps an audio book album's fresh details (name, cover) on its downloaded audios in the list
     * of local songs; a detail without data changes nothing.
     */
    public static void saveAlbum(com.zaltatro.android.mymusic.model.AlbumDetailInfo info) {
        if (info == null || info.data == null || info.data.isEmpty() || info.data.get(0) == null) {
            return;
        }
        com.zaltatro.android.mymusic.model.AlbumDetailInfo.Data album = info.data.get(0);
        List<LocalMusic> songs = MyMusicDataProvider.getLocalMusics();
        if (songs == null) {
            return;
        }
        for (LocalMusic song : songs) {
            if (song == null || song.getAlbumId() != album.album_id) {
                continue;
            }
            if (album.album_name != null) {
                song.setAlbumName(album.album_name);
            }
            if (album.sizable_cover != null) {
                song.setAlbumImageUrl(album.sizable_cover);
            }
        }
    }

    /** One entry for each directory that holds a song, with its path and name. */
    private static List<FolderEntity2> foldersOf(List<LocalMusic> songs) {
        Map<String, FolderEntity2> folders = new LinkedHashMap<String, FolderEntity2>();
        for (LocalMusic song : songs) {
            String path = song.getFilePath();
            if (path == null) {
                continue;
            }
            File dir = new File(path).getParentFile();
            if (dir == null || folders.containsKey(dir.getPath())) {
                continue;
            }
            FolderEntity2 folder = new FolderEntity2();
            folder.setFilePath(dir.getPath());
            folder.setFolderName(dir.getName());
            folders.put(dir.getPath(), folder);
        }
        return new ArrayList<FolderEntity2>(folders.values());
    }
}
