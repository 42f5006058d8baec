package com.zaltatro.android.audiobook.event;

/** Asks the album page to show its chapter list at a position (the chapter playing now). */
public class ChapterLocateEvent {
    private final int position;

    public ChapterLocateEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
