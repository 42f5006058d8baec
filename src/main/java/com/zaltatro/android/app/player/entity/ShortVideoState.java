package com.zaltatro.android.app.player.entity;

/**
 * The short-video badge of the player's MV button for one song (id, its audio id): how many videos
 * it counts, and whether a reward is waiting to be redeemed (redeemed, with the video's vid).
 */
public class ShortVideoState {
    public final long id;
    public final int count;
    public final String vid;
    public boolean redeemed;

    public ShortVideoState(long id, int count) {
        this(count, false, null, id);
    }

    public ShortVideoState(int count, boolean redeemed, String vid, long id) {
        this.id = id;
        this.count = count;
        this.vid = vid;
        this.redeemed = redeemed;
    }
}
