package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.app.tabting.follow.BasePresenter;
import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

/**
 * 新歌
 */
public class NewSongModel extends TabModel {
    /**
     * Starts as an empty list, so it is never null unless reassigned.
     */
    public List<KGSong> songs = new ArrayList<>();
    public String tag;
    public BasePresenter owner;

    @Override
    public String getTitle() {
        return "新歌";
    }

    /**
     * This is the only constructor, so every instance is created with an owner presenter.
     */
    public NewSongModel(BasePresenter owner) {
        this.owner = owner;
    }
}
