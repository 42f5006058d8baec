package com.zaltatro.android.albumsquare.square.entity;

/** A topic's card, as the topic page shows it above its posts. */
public class AlbumTopicInfoResponse {
    private int status;
    private AlbumNewConversation data;

    public int getStatus() {
        return status;
    }

    public AlbumNewConversation getData() {
        return data;
    }
}
