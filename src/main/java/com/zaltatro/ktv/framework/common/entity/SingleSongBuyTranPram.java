package com.zaltatro.ktv.framework.common.entity;

/** What buying a single song hands to the purchase page: the song, its album and its price. */
public class SingleSongBuyTranPram {
    private int id;
    private long albumAudiId;
    private long albumId;
    private String hash;
    private String songName;
    private int price;

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumAudiId(long albumAudiId) {
        this.albumAudiId = albumAudiId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
