package com.zaltatro.android.common.entity;

/**
 * One row of the downloaded accompaniments: which list it is in (0 songs, 1 chorus works), its
 * index there and its download time, by which the rows are sorted.
 */
public class AccompanySortItem {
    private final int type;
    private final int index;
    private final long time;

    public AccompanySortItem(int type, int index, long time) {
        this.type = type;
        this.index = index;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public long getTime() {
        return time;
    }
}
