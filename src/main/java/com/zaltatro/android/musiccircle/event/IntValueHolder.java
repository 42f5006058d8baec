/*
 * Wraps one int value, fixed at construction and read back through getValue.
 */
package com.zaltatro.android.musiccircle.event;

public class IntValueHolder {

    private int value;

    public IntValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
