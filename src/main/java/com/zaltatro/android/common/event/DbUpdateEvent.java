package com.zaltatro.android.common.event;

/** Posted on the EventBus when the music library's database was updated; type tells which update (2: the library's songs). */
public class DbUpdateEvent {
    public final int type;

    public DbUpdateEvent(int type) {
        this.type = type;
    }
}
