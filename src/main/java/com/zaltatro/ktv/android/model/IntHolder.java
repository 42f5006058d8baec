/*
 * Entity wrapping one mutable public int, set at construction.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class IntHolder extends BaseEntity {
    public int value = 0;

    public IntHolder(int val) {
        this.value = val;
    }
}
