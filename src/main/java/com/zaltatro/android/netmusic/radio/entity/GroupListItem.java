package com.zaltatro.android.netmusic.radio.entity;

/**
 * A row of the radio and audiobook grids that takes the whole width of the grid (its 12 columns):
 * headers, tag rows and list rows. Each kind names its own view type.
 */
public abstract class GroupListItem implements RadioItem {
    /** The columns of the radio and audiobook grids. */
    public static final int FULL_SPAN = 12;

    @Override
    public int getSpanSize() {
        return FULL_SPAN;
    }
}
