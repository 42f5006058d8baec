/*
 * Runnable that starts MV playback of a prepared list through MvBatchDownloader.startPlay. It
 * passes the fixed page path string that the click listener also gives the fee check, together
 * with 0, the stored identifier and 2.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.mv.MvBatchDownloader;

import java.util.ArrayList;

class MvLoadTask implements Runnable {
    final MvClickListener clickListener;
    final MvBatchDownloader downloader;
    final ArrayList mvList;
    final String identifier;

    MvLoadTask(MvClickListener mvClickListener, MvBatchDownloader downloader, ArrayList mvList, String identifier) {
        this.clickListener = mvClickListener;
        this.downloader = downloader;
        this.mvList = mvList;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        downloader.startPlay(mvList, "/最近播放/单曲", 0, identifier, 2);
    }
}
