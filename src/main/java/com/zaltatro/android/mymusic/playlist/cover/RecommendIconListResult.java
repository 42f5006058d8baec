package com.zaltatro.android.mymusic.playlist.cover;

import java.util.ArrayList;

/** The covers the server recommends, in the order it gave them (possibly none). */
public class RecommendIconListResult {
    private final ArrayList<RecommendIconItem> icons = new ArrayList<>();

    public ArrayList<RecommendIconItem> getIcons() {
        return icons;
    }
}
