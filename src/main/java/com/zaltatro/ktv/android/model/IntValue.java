/*
 * Mutable holder for a single int, set at construction.
 */
package com.zaltatro.ktv.android.model;

public class IntValue {
    public int value = 0;

    public IntValue(int i) {
        this.value = i;
    }
}
