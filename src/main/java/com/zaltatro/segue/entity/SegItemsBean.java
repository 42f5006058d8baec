package com.zaltatro.segue.entity;

import java.util.List;

/**
 * One sing-along passage of a song: its lyric-line times in ms, as a list of at least four
 * values (start, last line's start less one, last line's start, end) when the passage is usable.
 */
public class SegItemsBean {
    private List<Integer> segItem;

    public List<Integer> getSegItem() {
        return segItem;
    }

    public void setSegItem(List<Integer> segItem) {
        this.segItem = segItem;
    }
}
