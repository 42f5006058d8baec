package com.zaltatro.android.netmusic.search.event;

/**
 * Posted when a button of a song row is clicked: which view, on which list (sourceId), and the
 * position that a waiting "play all" of the search's song tab then plays from.
 */
public class SearchItemEvent {

    private final int viewId;
    private final int sourceId;
    private final int position;

    public SearchItemEvent(int viewId, int sourceId) {
        this(viewId, sourceId, 0);
    }

    public SearchItemEvent(int viewId, int sourceId, int position) {
        this.viewId = viewId;
        this.sourceId = sourceId;
        this.position = position;
    }

    public int getViewId() {
        return viewId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getPosition() {
        return position;
    }
}
