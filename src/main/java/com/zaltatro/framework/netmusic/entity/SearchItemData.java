package com.zaltatro.framework.netmusic.entity;

/**
 * A singer row of the search results (row type 11): who the singer is, the name with the search
 * word marked in it (the mark's colour written in the markup), how many songs, videos and albums
 * the singer has, whether the singer is verified and can be acted on, and whether the user
 * follows the singer.
 */
public class SearchItemData implements ItemType {
    private int id;
    private int singerId;
    private String singerName;
    private String highlightedName;
    private int highlightColor;
    private String coverUrl;
    private int songCount;
    private int videoCount;
    private int albumCount;
    private boolean verified;
    private boolean actionEnabled;
    private boolean followed;
    private String searchId;

    @Override
    public int getItemType() {
        return 11;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    /** The singer's name; the same as {@link #getSingerName()}. */
    public String getName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getHighlightedName() {
        return highlightedName != null ? highlightedName : (singerName != null ? singerName : "");
    }

    public void setHighlightedName(String highlightedName) {
        this.highlightedName = highlightedName;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isActionEnabled() {
        return actionEnabled;
    }

    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }
}
