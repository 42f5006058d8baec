/*
 * Wraps one mutable int so callers can share and update it.
 */
package com.zaltatro.android.app.flexowebview.entity;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
