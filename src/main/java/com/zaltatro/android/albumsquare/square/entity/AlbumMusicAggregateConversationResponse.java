package com.zaltatro.android.albumsquare.square.entity;

/** The topic card whose posts use a song. */
public class AlbumMusicAggregateConversationResponse {
    private int status;
    private AlbumContentEntity data;

    public int getStatus() {
        return status;
    }

    public AlbumContentEntity getData() {
        return data;
    }
}
