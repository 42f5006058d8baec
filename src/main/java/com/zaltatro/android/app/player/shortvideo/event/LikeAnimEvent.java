package com.zaltatro.android.app.player.shortvideo.event;

/** Asks for the like animation at (x, y) over the short video with the given slice and video ids. */
public class LikeAnimEvent {
    public final float x;
    public final float y;
    public final String sliceId;
    public final String videoId;

    public LikeAnimEvent(float x, float y, String sliceId, String videoId) {
        this.x = x;
        this.y = y;
        this.sliceId = sliceId;
        this.videoId = videoId;
    }
}
