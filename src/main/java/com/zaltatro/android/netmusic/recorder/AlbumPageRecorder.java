package com.zaltatro.android.netmusic.recorder;

import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreAlbumsEntity;

/**
 * Keeps count of the pages of bought albums a list loaded since it was last reset: how many pages
 * came, how many of them failed, and how many albums they brought.
 */
public class AlbumPageRecorder {
    private int pageCount;
    private int failedCount;
    private int albumCount;

    /** A page came in; the first page starts the count over. A null or failed page counts as failed. */
    public synchronized void record(boolean firstPage, AlbumStoreAlbumsEntity entity) {
        if (firstPage) {
            reset();
        }
        pageCount++;
        if (entity == null || !entity.isSuccess()) {
            failedCount++;
        } else if (entity.mAblums != null) {
            albumCount += entity.mAblums.size();
        }
    }

    public synchronized void reset() {
        pageCount = 0;
        failedCount = 0;
        albumCount = 0;
    }

    @Override
    public synchronized String toString() {
        return "AlbumPageRecorder{pages=" + pageCount + ", failed=" + failedCount + ", albums=" + albumCount + "}";
    }
}
