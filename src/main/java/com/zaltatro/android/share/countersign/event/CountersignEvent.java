package com.zaltatro.android.share.countersign.event;

/** Posted on the EventBus when a song is added to or taken off a shared (countersign) list. */
public class CountersignEvent {
    private final boolean handled;

    public CountersignEvent(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }
}
