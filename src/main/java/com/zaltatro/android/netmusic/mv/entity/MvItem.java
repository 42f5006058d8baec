package com.zaltatro.android.netmusic.mv.entity;

/** One MV of a list, as the MV list answer gives it (read by Gson): its cover, title and the line under it. */
public class MvItem {
    private String coverUrl;
    private String title;
    private String subtitle;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
