package com.zaltatro.android.netmusic.ablumstore.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A book (long-audio album) of the user's purchased list (read by Gson): its id, name and cover,
 * whether it is published (publish state above 0) and bought, how many episodes it has and how
 * many the user bought, and its pay marks.
 */
public class AlbumStoreItem implements Serializable {
    @SerializedName("album_id")
    private int albumId;
    @SerializedName("album_name")
    private String albumName;
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("publish_state")
    private int publishState;
    @SerializedName("is_buy")
    private int buyStatus;
    @SerializedName("buy_count")
    private int buyedCount;
    @SerializedName("special_tag")
    private int specialTag;
    @SerializedName("audio_count")
    private int audioCount;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /** The id that the exposure reports name the book by. */
    public int getId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getName() {
        return albumName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPublishState() {
        return publishState;
    }

    public void setPublishState(int publishState) {
        this.publishState = publishState;
    }

    public boolean isBought() {
        return buyStatus == 1;
    }

    public void setBought(boolean bought) {
        this.buyStatus = bought ? 1 : 0;
    }

    public int getBuyedCount() {
        return buyedCount;
    }

    public int getSpecialTag() {
        return specialTag;
    }

    public int getAudioCount() {
        return audioCount;
    }

    /**
     * A bought book that is not published may have no episodes to play: the list asks for its
     * episodes before opening it.
     */
    public boolean needsCheck() {
        return isBought() && publishState <= 0;
    }
}
