package com.zaltatro.ktv.event.follow;

import de.greenrobot.event.EventBus;

/**
 * The user followed or unfollowed someone outside the KTV pages; posted so that KTV pages showing
 * that person (opus pages, rooms, rankings) can update their follow buttons.
 */
public class KtvFollowChangeEvent {
    private final boolean followed;
    private final long userId;
    private final int source;

    public KtvFollowChangeEvent(boolean followed, long userId, int source) {
        this.followed = followed;
        this.userId = userId;
        this.source = source;
    }

    /** Posts the change: followed or not, whom, and the source code the request was sent with. */
    public static void post(boolean followed, long userId, int source) {
        EventBus.getDefault().post(new KtvFollowChangeEvent(followed, userId, source));
    }

    public boolean isFollowed() {
        return followed;
    }

    public long getUserId() {
        return userId;
    }

    public int getSource() {
        return source;
    }
}
