package com.zaltatro.android.app.player.shortvideo.cache.feed;

/** Feeds the short video hub with the videos of the player's feed; its listener hears of them. */
public class SvFeedProvider {

    /** Hears what the feed provides. */
    public interface FeedListener {
    }
}
