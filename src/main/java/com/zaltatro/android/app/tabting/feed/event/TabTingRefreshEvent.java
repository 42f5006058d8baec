package com.zaltatro.android.app.tabting.feed.event;

/**
 * Asks the listening tab's feed to reload: which feed (type) and the page position to reload from.
 */
public class TabTingRefreshEvent {
    private final int type;
    private final int position;

    public TabTingRefreshEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
