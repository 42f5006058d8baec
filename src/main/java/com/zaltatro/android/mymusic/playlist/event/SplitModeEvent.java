package com.zaltatro.android.mymusic.playlist.event;

/**
 * The playlist grid's layout was picked: the number of columns (index) and whether the pick is
 * still being made (selected), in which case nothing changes yet.
 */
public class SplitModeEvent {
    private final boolean selected;
    private final int index;

    public SplitModeEvent(boolean selected, int index) {
        this.selected = selected;
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIndex() {
        return index;
    }
}
