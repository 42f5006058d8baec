package com.zaltatro.android.share.countersign.request;

import com.zaltatro.framework.share.entity.ShareSong;

/**
 * A song shared to other apps with its short link (ShortUrlFactory.shareWithShortUrl): the song's
 * hash, file name and mix id, the song itself, and what the shared text tells of it (the subtitle,
 * how often it was listened to, shared and downloaded).
 */
public class CountersignRequest {
    private final String hash;
    private final String fileName;
    private final ShareSong song;
    private final long mixId;
    private String subtitle;
    private int listenCount;
    private int shareCount;
    private int downloadCount;

    public CountersignRequest(String hash, String fileName, ShareSong song, long mixId) {
        this.hash = hash;
        this.fileName = fileName;
        this.song = song;
        this.mixId = mixId;
    }

    public CountersignRequest setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public CountersignRequest setListenCount(int listenCount) {
        this.listenCount = listenCount;
        return this;
    }

    public CountersignRequest setShareCount(int shareCount) {
        this.shareCount = shareCount;
        return this;
    }

    public CountersignRequest setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
        return this;
    }

    public String getHash() {
        return hash;
    }

    public String getFileName() {
        return fileName;
    }

    public ShareSong getSong() {
        return song;
    }

    public long getMixId() {
        return mixId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }
}
