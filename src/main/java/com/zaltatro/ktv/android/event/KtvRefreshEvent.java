package com.zaltatro.ktv.android.event;

/**
 * Asks the pages that show discovery items to refresh them; a() is set when the refresh concerns the
 * KTV pages alone, and the other pages then keep their items.
 */
public class KtvRefreshEvent {

    private final boolean ktvOnly;

    public KtvRefreshEvent(boolean ktvOnly) {
        this.ktvOnly = ktvOnly;
    }

    public boolean a() {
        return ktvOnly;
    }
}
