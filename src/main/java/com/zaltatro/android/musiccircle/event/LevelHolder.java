/*
 * Wraps one int level, exposed read-only through getLevel.
 */
package com.zaltatro.android.musiccircle.event;

public class LevelHolder {

    private int level;

    public int getLevel() {
        return level;
    }
}
