package com.zaltatro.android.share.countersign.event;

/**
 * Posted on the EventBus when a song is about to be added to or taken out of the liked list, so
 * the countersign bar follows the song's liked state.
 */
public class FavChangedEvent {
    /** True when the song is taken out of the liked list, false when it is added. */
    public final boolean isCancelFav;

    public FavChangedEvent(boolean isCancelFav) {
        this.isCancelFav = isCancelFav;
    }
}
