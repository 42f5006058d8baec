package com.zaltatro.android.netmusic.ablumstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the albums the user bought in the album store (read by Gson, and cached as such
 * for the first page): status 1 on success, how many there are in all, and the page's albums.
 */
public class AlbumStoreAlbumsEntity {
    private int status;
    private int total;
    @SerializedName("info")
    public List<StoreAlbum> mAblums;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getTotal() {
        return total;
    }
}
