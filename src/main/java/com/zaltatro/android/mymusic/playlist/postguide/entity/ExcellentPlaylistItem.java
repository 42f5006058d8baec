/*
 * Guide section typed TYPE_EXCELLENT_PLAYLIST whose content is a list of playlist summaries taken
 * from talent_playlist.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.CollectionSummary;

import java.util.List;

/**
 * 优秀歌单模块
 */

public class ExcellentPlaylistItem extends PostGuideItem {

    @Override
    public String getType() {
        return "TYPE_EXCELLENT_PLAYLIST";
    }

    public List<CollectionSummary> playlists;
}
