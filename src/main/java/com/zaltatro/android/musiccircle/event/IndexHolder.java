/*
 * Wraps one int value, fixed at construction and read through getValue.
 */
package com.zaltatro.android.musiccircle.event;

public class IndexHolder {

    private int value;

    public IndexHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
