/*
 * Read-only carrier of a user id, a count and an index, set once in the constructor and exposed
 * only through getters.
 */
package com.zaltatro.common.userCenter;

public class IdCountPair {
    private long userId;
    private int count;
    private int index;

    public IdCountPair(long userId, int count, int index) {
        this.userId = userId;
        this.count = count;
        this.index = index;
    }

    public long getUserId() {
        return this.userId;
    }

    public int getCount() {
        return this.count;
    }

    public int getIndex() {
        return this.index;
    }
}
