package com.zaltatro.android.musiczone.entity;

/**
 * Posted when a text of the playlist being published was edited on the input page: type tells
 * which text (2 the introduction, 3 the title, as the input page was opened with), text is the
 * new value.
 */
public class PlaylistTextUpdateEvent {
    public final int type;
    public final String text;

    public PlaylistTextUpdateEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
