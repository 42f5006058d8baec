package com.zaltatro.android.mymusic.event;

/**
 * Posted on the EventBus when the playlist page shows or hides its entrance to the lists of the
 * user's computer client: whether the entrance is shown, and for which user.
 */
public class PcEntranceEvent {
    private final boolean show;
    private final long userId;

    public PcEntranceEvent(boolean show, long userId) {
        this.show = show;
        this.userId = userId;
    }

    public boolean isShow() {
        return show;
    }

    public long getUserId() {
        return userId;
    }
}
