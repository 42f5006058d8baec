package com.zaltatro.android.mymusic.playlist.event;

/**
 * The counts that the layout picker shows: the self-built playlists (level) and the collected ones
 * (total); while enabled is true the picker is left as it is.
 */
public class SplitStatusEvent {
    private final boolean enabled;
    private final int level;
    private final int total;

    public SplitStatusEvent(boolean enabled, int level, int total) {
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
