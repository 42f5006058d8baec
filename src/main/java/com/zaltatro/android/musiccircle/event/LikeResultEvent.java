package com.zaltatro.android.musiccircle.event;

/**
 * The result of a like request of a dynamic.
 */
public class LikeResultEvent {

    public final boolean success;

    public LikeResultEvent(boolean success) {
        this.success = success;
    }
}
