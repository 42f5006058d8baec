package com.zaltatro.ktv.android.zone.event;

/**
 * An opus of the user was deleted. The type tells its kind (0 a chorus with an inviter, 1 opus
 * type 3, 2 any other); handled marks a deletion that the posting page already took out of the
 * lists, so the other pages leave it be.
 */
public class ZoneOpusDeleteEvent {

    public final long opusId;
    public final int type;
    public boolean handled;

    public ZoneOpusDeleteEvent(long opusId, int type) {
        this.opusId = opusId;
        this.type = type;
    }

    public ZoneOpusDeleteEvent withResult(boolean handled) {
        this.handled = handled;
        return this;
    }
}
