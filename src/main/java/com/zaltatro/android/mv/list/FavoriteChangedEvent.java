package com.zaltatro.android.mv.list;

/**
 * Posted on the EventBus when a video is added to or taken out of the user's favourites, so the
 * lists showing it can update its liked state and count.
 */
public class FavoriteChangedEvent {
    /** True when the video became a favourite, false when it was removed. */
    public final boolean isFavorite;
    /** The id of the video, as the posting page knows it. */
    public final long mvId;

    public FavoriteChangedEvent(boolean isFavorite, long mvId) {
        this.isFavorite = isFavorite;
        this.mvId = mvId;
    }
}
