/*
 * Mutable pair of ints; the constructor stores the older value as first and the newer value as
 * second.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.state;

public class IntPair {

    public int first;

    public int second;

    public IntPair(int older, int newer) {
        this.first = older;
        this.second = newer;
    }

}
