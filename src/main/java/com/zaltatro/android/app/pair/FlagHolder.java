/*
 * An immutable holder for one boolean, fixed at construction and read through isEnabled.
 */
package com.zaltatro.android.app.pair;

public class FlagHolder {
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
