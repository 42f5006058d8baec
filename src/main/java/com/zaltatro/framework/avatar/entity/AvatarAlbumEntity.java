package com.zaltatro.framework.avatar.entity;

/**
 * The album a song belongs to as the avatar (album picture) table keeps it: its id, name, singer
 * and cover picture.
 */
public class AvatarAlbumEntity {
    private int albumId;
    private String albumName;
    private String singerName;
    private String imageUrl;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "AvatarAlbumEntity{albumId=" + albumId + ", albumName=" + albumName + ", singerName="
                + singerName + ", imageUrl=" + imageUrl + "}";
    }
}
