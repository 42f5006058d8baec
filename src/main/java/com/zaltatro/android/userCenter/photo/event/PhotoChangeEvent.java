package com.zaltatro.android.userCenter.photo.event;

/**
 * Posted on the EventBus when a photo was liked or unliked in the gallery, so the other lists that
 * show the same photo (matched by its like id) take its like state and count.
 */
public class PhotoChangeEvent {
    public final String likeId;
    public final boolean liked;
    public final int likeCount;

    public PhotoChangeEvent(String likeId, boolean liked, int likeCount) {
        this.likeId = likeId;
        this.liked = liked;
        this.likeCount = likeCount;
    }
}
