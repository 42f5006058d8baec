package com.zaltatro.android.netmusic.ablumstore.entity;

import com.google.gson.annotations.SerializedName;

/**
 * An album as the purchased lists and the playlist album rows show it: the store book's fields,
 * and the author line and cover kind (1 a round, record-like cover) of the row.
 */
public class AlbumInfo extends AlbumStoreItem {
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("cover_type")
    private int coverType;

    public String getTitle() {
        return getAlbumName();
    }

    public String getSubtitle() {
        return authorName;
    }

    public void setSubtitle(String authorName) {
        this.authorName = authorName;
    }

    public String getCoverUrl() {
        return getImgUrl();
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }
}
