package com.zaltatro.segue.entity;

import java.util.ArrayList;
import java.util.List;

/** The songs offered for leading a relay, in the order they are offered. */
public class SegueRecommendList {
    private List<SegueRecommendSong> list = new ArrayList<>();

    public List<SegueRecommendSong> getList() {
        return list;
    }

    public void setList(List<SegueRecommendSong> list) {
        this.list = list == null ? new ArrayList<SegueRecommendSong>() : list;
    }
}
