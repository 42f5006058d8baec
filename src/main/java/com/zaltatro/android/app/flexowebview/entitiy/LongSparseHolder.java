/*
 * Carries an integer type tag, a LongSparseArray of items and an extra integer, with no setters.
 * The two-argument constructor sets extra to 0, and the no-argument one leaves items null and both
 * integers 0.
 */
package com.zaltatro.android.app.flexowebview.entitiy;

import android.util.LongSparseArray;

public class LongSparseHolder {

    private int type;
    private LongSparseArray items;
    //扩展内容
    private int extra;

    public LongSparseHolder() {
    }

    public LongSparseHolder(int type, LongSparseArray items) {
        this.type = type;
        this.items = items;
        this.extra = 0;
    }

    public LongSparseHolder(int type, LongSparseArray items, int extra) {
        this.type = type;
        this.items = items;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public LongSparseArray getItems() {
        return items;
    }

    public int getExtra() {
        return extra;
    }

}
