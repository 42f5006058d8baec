/*
 * Wraps one mutable String so callers can share and update it.
 */
package com.zaltatro.android.app.flexowebview.entity;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
