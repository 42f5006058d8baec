package com.zaltatro.android.recentweek.model;

import java.util.ArrayList;
import java.util.List;

/** Result of RankListRequest: the songs of a user's listening rank list, most listened first. */
public class DefaultRankListener extends BaseResult2 {

    private List<RankSongItem> songList = new ArrayList<>();

    public List<RankSongItem> getSongList() {
        return songList;
    }

    public void setSongList(List<RankSongItem> songList) {
        this.songList = songList == null ? new ArrayList<RankSongItem>() : songList;
    }
}
