/*
 * Holds a start and end position; the one-argument constructor sets only start, so end keeps
 * Java's default of 0.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

public class IndexRange {

    private int start;

    private int end;

    public IndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public IndexRange(int adapterStartPos) {
        this.start = adapterStartPos;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

}
