/*
 * Wraps a single boolean fixed at construction; the final field cannot be reassigned.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

public class ImmutableBooleanHolder {
    public final boolean enabled;

    public ImmutableBooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
