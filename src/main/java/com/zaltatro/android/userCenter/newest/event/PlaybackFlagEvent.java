/*
 * Immutable event that carries a checked flag and a timestamp, both set once in the constructor
 * and read only through getters.
 */
package com.zaltatro.android.userCenter.newest.event;

public class PlaybackFlagEvent {
    private boolean checked;
    private long timestamp;

    public PlaybackFlagEvent(boolean checked, long timestamp) {
        this.checked = checked;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isChecked() {
        return checked;
    }
}
