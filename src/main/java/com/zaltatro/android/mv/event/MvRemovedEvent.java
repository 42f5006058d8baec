package com.zaltatro.android.mv.event;

/** A video was removed (taken down or deleted by its owner): the lists that show it drop it. */
public class MvRemovedEvent {
    public final long mvId;

    public MvRemovedEvent(long mvId) {
        this.mvId = mvId;
    }
}
