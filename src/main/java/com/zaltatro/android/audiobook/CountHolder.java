/*
 * Holds one int count, fixed at construction and read-only afterwards.
 */
package com.zaltatro.android.audiobook;

public class CountHolder {

    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
