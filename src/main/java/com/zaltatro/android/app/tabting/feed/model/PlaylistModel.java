/*
 * Feed card that carries a list of playlist items, and the second constructor also sets its sort
 * index.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;

import java.util.List;

/**
 * 歌单
 */
public class PlaylistModel extends TabModel {

    public PlaylistModel() {
    }

    public PlaylistModel(int sortIndex) {
        setSortIndex(sortIndex);
    }

    public List<CategorySpecialResult.SpecialItem> playlists;

    @Override
    public String getTitle() {
        return "歌单";
    }
}
