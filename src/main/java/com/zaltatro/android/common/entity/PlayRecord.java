package com.zaltatro.android.common.entity;

/** One row of the play history: the song, its file, its playlist and when it was played. */
public class PlayRecord {
    private long songId;
    private long fileId;
    private int playlistId;
    private long playTime;

    public PlayRecord(long songId, long fileId, int playlistId, long playTime) {
        this.songId = songId;
        this.fileId = fileId;
        this.playlistId = playlistId;
        this.playTime = playTime;
    }

    public long getSongId() {
        return songId;
    }

    public long getFileId() {
        return fileId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public long getPlayTime() {
        return playTime;
    }
}
