package com.zaltatro.android.app.player.recommend;

/**
 * Posted on the EventBus when a section of the player's recommend area finished loading: 0
 * similar songs, 1 hot playlists, 2 snap chat, 4 kuqun recommendation.
 */
public class SectionEvent {
    public final int section;

    public SectionEvent(int section) {
        this.section = section;
    }
}
