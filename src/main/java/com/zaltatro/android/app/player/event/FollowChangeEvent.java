package com.zaltatro.android.app.player.event;

/** The user followed (true) or unfollowed an author of the playing song, so other pages follow suit. */
public class FollowChangeEvent {
    public final int authorId;
    public final boolean followed;

    public FollowChangeEvent(int authorId, boolean followed) {
        this.authorId = authorId;
        this.followed = followed;
    }
}
