package com.zaltatro.ktv.android.model;

/**
 * The EventBus event the followed feed posts when it loaded its first page from the network again
 * (type 0), so that what shows the feed's new posts can clear.
 */
public class LyricsParser {
    private final int type;

    public LyricsParser(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
