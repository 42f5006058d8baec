/*
 * Mutable holder for a single long, set at construction.
 */
package com.zaltatro.ktv.android.model;

public class LongValue {
    public long value = 0;

    public LongValue(long j) {
        this.value = j;
    }
}
