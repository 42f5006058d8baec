package com.zaltatro.android.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.util.List;

/**
 * The downloads that a playlist's automatic download started for its songs: a song taken out of
 * the playlist loses its unfinished download.
 */
public class FavSongDownloader {
    private static final FavSongDownloader INSTANCE = new FavSongDownloader();

    public static FavSongDownloader a() {
        return INSTANCE;
    }

    /** The song (hash, mix id) left the playlist listId: its unfinished song download goes. */
    public void a(String hash, long mixId, int listId) {
        List<DownloadTask> tasks = DownloadTaskDao.getDownloadingMusic(0);
        if (tasks == null) {
            return;
        }
        for (DownloadTask task : tasks) {
            boolean same = mixId > 0 ? task.getMixId() == mixId : !TextUtils.isEmpty(hash) && hash.equalsIgnoreCase(task.getHash());
            if (same) {
                DownloadTaskDao.deleteDownloadByKey(task.getKey());
            }
        }
    }
}
