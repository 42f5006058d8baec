package com.zaltatro.android.netmusic.bills.rankinglist;

/** Posted when the chart shown changes: the chart pages leave edit mode before they reload it. */
public class RankChangeEvent {

    private final int rankId;

    public RankChangeEvent(int rankId) {
        this.rankId = rankId;
    }

    /** The chart now shown. */
    public int getRankId() {
        return rankId;
    }
}
