package com.zaltatro.android.mymusic.event;

/**
 * Posted on the EventBus when the lists of "my music" are to be reloaded: {@code type} says which
 * (2: after the user's lists were synced), {@code count} how many items changed, 0 when unknown.
 */
public class MyMusicRefreshEvent {

    public final int type;
    public final int count;

    public MyMusicRefreshEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
