package com.zaltatro.android.common.entity;

/** An accompaniment that the karaoke module downloaded: its hash, name, file size and when it came. */
public class KtvSongInfo {
    private String hash;
    private String songName;
    private long fileSize;
    private long downloadTime;

    public KtvSongInfo(String hash, String songName, long fileSize, long downloadTime) {
        this.hash = hash;
        this.songName = songName;
        this.fileSize = fileSize;
        this.downloadTime = downloadTime;
    }

    public String getHash() {
        return hash;
    }

    public String getSongName() {
        return songName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDownloadTime() {
        return downloadTime;
    }
}
