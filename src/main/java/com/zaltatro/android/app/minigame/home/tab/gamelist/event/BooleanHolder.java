/*
 * Wraps a single boolean in a public field that callers may change.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

public class BooleanHolder {
    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
