package com.zaltatro.android.audiobook.entity;

/**
 * A page of a long list of chapters or works, as the page picker lists it: its 1-based number.
 */
public class OpusPageInfo {
    private final int pageIndex;

    public OpusPageInfo(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
