package com.zaltatro.android.netmusic.ablumstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the user's purchased books (read by Gson): status 1 on success, and the total. */
public class AudioBooksEntity {
    private int status;
    private int total;
    @SerializedName("info")
    private List<AlbumStoreItem> audioBooks;

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public List<AlbumStoreItem> getAudioBooks() {
        return audioBooks;
    }

    public void setAudioBooks(List<AlbumStoreItem> audioBooks) {
        this.audioBooks = audioBooks;
    }
}
