package com.zaltatro.android.mymusic.playlist.event;

/** A recommended playlist row was measured: the list that holds the rows grows to fit two of them. */
public class RecItemHeightEvent {
    private final int height;

    public RecItemHeightEvent(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
