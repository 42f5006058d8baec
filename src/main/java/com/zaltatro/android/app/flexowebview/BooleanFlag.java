/*
 * Mutable holder for one boolean that callers read and write directly.
 */
package com.zaltatro.android.app.flexowebview;

public class BooleanFlag {
    public boolean enabled = false;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
