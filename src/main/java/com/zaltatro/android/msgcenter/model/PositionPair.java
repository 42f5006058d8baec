/*
 * Public, mutable pair of an int start and end, set together.
 */
package com.zaltatro.android.msgcenter.model;

public class PositionPair {
    public int start;
    public int end;

    public PositionPair(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
