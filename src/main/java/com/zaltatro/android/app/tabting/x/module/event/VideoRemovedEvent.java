package com.zaltatro.android.app.tabting.x.module.event;

/**
 * Posted when a video is taken out of the user's lists; the recommend tab drops mvId from its
 * rows.
 */
public class VideoRemovedEvent {

    public final long mvId;

    public VideoRemovedEvent(long mvId) {
        this.mvId = mvId;
    }
}
