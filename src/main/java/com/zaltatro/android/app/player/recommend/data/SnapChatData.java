package com.zaltatro.android.app.player.recommend.data;

/** The snap-chat entry of the player's recommend area. */
public class SnapChatData {

    /** One entry: the page it opens (empty: the built-in page). */
    public static class Item {
        public String url;
    }
}
