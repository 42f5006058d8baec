package com.zaltatro.framework.musicfees;

/**
 * Asks the player's seek bar to jump within the part of the song that a fee check lets play:
 * position 0 to its start, any other to its end, and 3 only drops the cached duration.
 */
public class FeesSeekEvent {
    private final int position;

    public FeesSeekEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
