package com.zaltatro.android.app.tabting.x.module.event;

/**
 * Posted when a video is deleted; the recommend tab drops mvId from its rows.
 */
public class VideoDeletedEvent {

    public final long mvId;

    public VideoDeletedEvent(long mvId) {
        this.mvId = mvId;
    }
}
