package com.zaltatro.common.userCenter;

/**
 * What a user bought: how many songs, albums and audiobooks, the picture of the purchased-music
 * entry, and the asset's id, version and revision for the local cache. A count of -1 means the
 * server didn't say; status 1 means the counts were read.
 */
public class AssetModel {

    private int status;
    private int assetId;
    private int version;
    private int revision;
    private int songCount = -1;
    private int albumCount = -1;
    private int audioBookCount = -1;
    private String imageUrl = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public int getVersion() {
        return version;
    }

    public int getRevision() {
        return revision;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    /** The number of purchased songs ("audio"), as the count request names it. */
    public void setAudioTotal(int total) {
        this.songCount = total;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setAlbumTotal(int total) {
        this.albumCount = total;
    }

    public int getAudioBookCount() {
        return audioBookCount;
    }

    public void setAudioBookCount(int audioBookCount) {
        this.audioBookCount = audioBookCount;
    }

    public void setAudiobookTotal(int total) {
        this.audioBookCount = total;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public void setPicUrl(String picUrl) {
        setImageUrl(picUrl);
    }
}
