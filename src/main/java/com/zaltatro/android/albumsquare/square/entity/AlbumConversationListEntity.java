package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** A page of topics (search results or the full list) and their total. */
public class AlbumConversationListEntity {
    private int status;
    private int total;
    private List<AlbumNewConversation> data;

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public List<AlbumNewConversation> getData() {
        return data;
    }
}
