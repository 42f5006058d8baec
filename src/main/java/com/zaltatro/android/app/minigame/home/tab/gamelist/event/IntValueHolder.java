/*
 * Wraps one int in a public, mutable field set by the constructor.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

public class IntValueHolder {
    public int intValue;

    public IntValueHolder(int intValue) {
        this.intValue = intValue;
    }
}
