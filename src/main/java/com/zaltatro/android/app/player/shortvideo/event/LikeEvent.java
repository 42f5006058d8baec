package com.zaltatro.android.app.player.shortvideo.event;

/**
 * A like gesture on a short video: where it was (x, y), which video (its slice id and video id) and
 * how (1 a long press, 2 a double tap). The page showing that video adds the like.
 */
public class LikeEvent {
    public final float x;
    public final float y;
    public final String videoId;
    public final String videoKey;
    public final int type;

    public LikeEvent(float x, float y, String videoId, String videoKey, int type) {
        this.x = x;
        this.y = y;
        this.videoId = videoId;
        this.videoKey = videoKey;
        this.type = type;
    }
}
