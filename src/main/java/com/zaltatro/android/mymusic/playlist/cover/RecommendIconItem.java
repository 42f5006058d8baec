package com.zaltatro.android.mymusic.playlist.cover;

/**
 * One cover the server recommends for a playlist: its id (what a save sends back) and the address
 * of its picture, which may hold a "{size}" placeholder for the wanted width.
 */
public class RecommendIconItem {
    private int iconId;
    private String coverUrl;

    public RecommendIconItem(int iconId, String coverUrl) {
        this.iconId = iconId;
        this.coverUrl = coverUrl;
    }

    public int getIconId() {
        return iconId;
    }

    public String getCoverUrl() {
        return coverUrl == null ? "" : coverUrl;
    }
}
