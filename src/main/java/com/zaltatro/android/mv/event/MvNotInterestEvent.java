package com.zaltatro.android.mv.event;

/** Posted when the user marks a video as not interesting, so that the lists showing it can drop it. */
public class MvNotInterestEvent {

    public final long videoId;

    public MvNotInterestEvent(long videoId) {
        this.videoId = videoId;
    }
}
