/*
 * Feed card that carries a list of album content entries under a fixed title.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;

import java.util.List;

/**
 * 专辑故事
 */
public class AlbumStoryModel extends TabModel {
    public List<AlbumContentEntity> albums;

    @Override
    public String getTitle() {
        return "音乐故事";
    }
}
