package com.zaltatro.android.mymusic.playlist;

/** Posted when the "my favourites" list was sorted another way: the new sort type. */
public class SortTypeChangedEvent {
    public final int sortType;

    public SortTypeChangedEvent(int sortType) {
        this.sortType = sortType;
    }
}
