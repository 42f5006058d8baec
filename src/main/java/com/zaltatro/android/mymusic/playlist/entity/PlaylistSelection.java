/*
 * Immutable value holding a position, whether it is selected and an update time; the constructor
 * sets all three, and only index and selection have getters.
 */
package com.zaltatro.android.mymusic.playlist.entity;

public class PlaylistSelection {
    private int index;
    private boolean selected;
    private long updateTime;

    public PlaylistSelection(int index, boolean selected, long updateTime) {
        this.index = index;
        this.selected = selected;
        this.updateTime = updateTime;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }
}
