package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.framework.share.entity.ShareList;

import java.util.ArrayList;
import java.util.List;

/** The play queue shared as a list: the list's details and the mix ids of the songs in it, in order. */
public class MusicQueeuShareList extends ShareList {
    private List<Long> songIds = new ArrayList<>();

    public List<Long> getSongIds() {
        return songIds;
    }

    public void setSongIds(List<Long> songIds) {
        this.songIds = songIds == null ? new ArrayList<Long>() : songIds;
    }
}
