/*
 * Record of a range from start to end as longs, with an int count, all set by the constructor.
 */
package com.zaltatro.ktv.android.model;

public class RangeRecord {
    public int count = 0;
    public long end = 0;
    public long start = 0;

    public RangeRecord(long start, long end, int cnt) {
        this.start = start;
        this.end = end;
        this.count = cnt;
    }
}
