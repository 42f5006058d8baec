package com.zaltatro.framework.musicfees.feesmgr.cache.update;

/** One song whose cached fee info has expired and is asked for again, by its album audio id. */
public class FeeCacheItem {
    private final long albumAudioId;

    public FeeCacheItem(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public long getAlbumAudioId() {
        return albumAudioId;
    }
}
