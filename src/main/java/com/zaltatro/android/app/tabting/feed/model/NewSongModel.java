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

    /** The model's state in the feed; -1 for a model that only carries the new-song tab's statistics. */
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
