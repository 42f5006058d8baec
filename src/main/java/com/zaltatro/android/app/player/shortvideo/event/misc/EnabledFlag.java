/*
 * Immutable carrier of one enabled flag, fixed at construction.
 */
package com.zaltatro.android.app.player.shortvideo.event.misc;

public class EnabledFlag {
    public final boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
