/*
 * Holds one int value, given at construction and read through getValue.
 */
package com.zaltatro.android.app.minelist.model;

public class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
