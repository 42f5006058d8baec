/*
 * Pairs a long id with an int count, both public and mutable.
 */
package com.zaltatro.android.musiccircle.event;

public class IdCountPair {
    public long id;
    public int count;

    public IdCountPair(long id, int count) {
        this.id = id;
        this.count = count;
    }
}
