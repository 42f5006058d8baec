package com.zaltatro.android.mymusic.playlist.event;

/**
 * Posted when the user collects (a()) or drops a recommended playlist; b() tells whether the
 * navigation's playlist page did it, d() is the playlist's list id.
 */
public class AiRecPlaylistEvent {

    private final boolean collected;
    private final boolean fromNavigation;
    private final int listId;

    public AiRecPlaylistEvent(boolean collected, boolean fromNavigation, int listId) {
        this.collected = collected;
        this.fromNavigation = fromNavigation;
        this.listId = listId;
    }

    public boolean a() {
        return collected;
    }

    public boolean b() {
        return fromNavigation;
    }

    public int d() {
        return listId;
    }
}
