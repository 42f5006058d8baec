package com.zaltatro.android.mymusic.event;

/**
 * Posted on the EventBus when a user's follow and fan counts are known anew: whose counts they
 * are (userId), how many users the user follows (giftCount) and how many fans the user has
 * (bgImage).
 */
public class ExposureTracker {
    public final long userId;
    public final int giftCount;
    public final int bgImage;

    public ExposureTracker(long userId, int followCount, int fansCount) {
        this.userId = userId;
        this.giftCount = followCount;
        this.bgImage = fansCount;
    }
}
