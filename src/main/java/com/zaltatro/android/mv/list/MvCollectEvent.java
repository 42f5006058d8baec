package com.zaltatro.android.mv.list;

/**
 * Posted when the MV page shows a new collect count for an MV, so that lists showing the same MV
 * take the count over.
 */
public class MvCollectEvent {

    public final long mvId;
    public final int count;

    public MvCollectEvent(long mvId, int count) {
        this.mvId = mvId;
        this.count = count;
    }
}
