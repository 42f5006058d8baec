/*
 * Holds two ints; first is a public mutable field, while second is private and readable only
 * through getSecond.
 */
package com.zaltatro.android.app.pair;

public class IntPair {
    private int second;
    public int first;

    public IntPair(int first, int second) {
        super();
        this.second = second;
        this.first = first;
    }

    public int getSecond() {
        return this.second;
    }
}
