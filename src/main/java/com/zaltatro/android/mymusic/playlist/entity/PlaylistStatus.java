/*
 * Immutable value carrying an enabled flag, a level and a total; the constructor sets all three
 * once, and each is read through its getter.
 */
package com.zaltatro.android.mymusic.playlist.entity;

public class PlaylistStatus {
    private boolean enabled;
    private int level;
    private int total;

    public PlaylistStatus(boolean enabled, int level, int total) {
        this.enabled = enabled;
        this.level = level;
        this.total = total;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public int getTotal() {
        return total;
    }
}
