package com.zaltatro.android.netmusic.discovery.flow.zone.event;

/**
 * Posted on the EventBus when a post's like changed on one page, so the other pages that show the
 * post update it: where it came from, the post's kind and id, its like count, whether it is liked
 * now, and the user who (un)liked it.
 */
public class ZoneLikeEvent {
    public final int source;
    public final int type;
    public final long contentId;
    public final int likeCount;
    public final boolean liked;
    public final long userId;

    public ZoneLikeEvent(int source, int type, long contentId, int likeCount, boolean liked, long userId) {
        this.source = source;
        this.type = type;
        this.contentId = contentId;
        this.likeCount = likeCount;
        this.liked = liked;
        this.userId = userId;
    }
}
