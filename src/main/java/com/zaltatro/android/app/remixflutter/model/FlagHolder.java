/*
 * Wraps one mutable boolean, so code that shares the object sees changes to it.
 */
package com.zaltatro.android.app.remixflutter.model;

/**
 * 一个java的数据结构
 */
public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
