/*
 * Wraps one mutable boolean, set at construction and exposed as a public field.
 */
package com.zaltatro.android.musiccircle.event;

public class BooleanFlagHolder {
    public boolean enabled;

    public BooleanFlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
