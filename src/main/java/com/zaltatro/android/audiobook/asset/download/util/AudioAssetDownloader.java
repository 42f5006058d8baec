package com.zaltatro.android.audiobook.asset.download.util;

import com.zaltatro.android.audiobook.asset.download.manager.AssetDownloadManager;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * Keeps the assets of an audio book album that its downloaded episodes show offline: its cover
 * goes into the program download folder, in the background.
 */
public final class AudioAssetDownloader {

    private AudioAssetDownloader() {
    }

    /** A detail without data or cover queues nothing. */
    public static void enqueueAlbum(AlbumDetailInfo info) {
        if (info == null || info.data == null || info.data.isEmpty() || info.data.get(0) == null) {
            return;
        }
        final String cover = info.data.get(0).sizable_cover;
        if (cover == null || cover.isEmpty()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AssetDownloadManager.init();
                DownloadManager2.download(cover, AssetDownloadManager.getDownloadDir().getPath(), ".jpg");
            }
        });
    }
}
