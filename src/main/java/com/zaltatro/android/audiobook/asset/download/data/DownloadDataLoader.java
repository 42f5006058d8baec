package com.zaltatro.android.audiobook.asset.download.data;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.audiobook.asset.download.entity.DownloadAudioItem;
import com.zaltatro.android.audiobook.asset.download.manager.AssetDownloadManager;
import com.zaltatro.android.audiobook.asset.download.presenter.DownloadStatusContract;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the programs the user downloaded: the local audio files in the program download folder,
 * one row for each program (album) with its episode count and length, in the order the programs
 * first appear. The view hears the rows on the main thread; after release it hears nothing.
 */
public class DownloadDataLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DownloadStatusContract.StatusView view;

    public DownloadDataLoader(DownloadStatusContract.StatusView view) {
        this.view = view;
    }

    public void load() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadAudioItem> items = buildItems(LocalMusicManager.MyMusicDataProvider.getList(),
                        AssetDownloadManager.getDownloadDir());
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStatusContract.StatusView target = view;
                        if (target != null) {
                            target.onDataLoaded(items);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        view = null;
    }

    /** One row for each program of the audios whose file lies in downloadDir. */
    static List<DownloadAudioItem> buildItems(List<LocalMusic> audios, File downloadDir) {
        Map<Long, FolderEntity2> folders = new LinkedHashMap<>();
        String dirPath = downloadDir.getAbsolutePath();
        if (audios != null) {
            for (LocalMusic audio : audios) {
                String path = audio == null ? null : audio.getFilePath();
                if (path == null || !new File(path).getAbsolutePath().startsWith(dirPath)) {
                    continue;
                }
                FolderEntity2 folder = folders.get(audio.getAlbumId());
                if (folder == null) {
                    folder = new FolderEntity2();
                    folder.setAlbumId(audio.getAlbumId());
                    folder.setTitle(audio.getAlbumName());
                    folder.setCoverUrl(audio.getAlbumImageUrl());
                    folder.setFilePath(new File(path).getParent());
                    folders.put(audio.getAlbumId(), folder);
                }
                folder.setEpisodeCount(folder.getEpisodeCount() + 1);
                folder.setDuration(folder.getDuration() + audio.getDuration());
            }
        }
        List<DownloadAudioItem> items = new ArrayList<>();
        for (FolderEntity2 folder : folders.values()) {
            items.add(new DownloadAudioItem(folder, new DownloadAudioItem.Group(folder.getAlbumId(), folder.getTitle())));
        }
        return items;
    }
}
