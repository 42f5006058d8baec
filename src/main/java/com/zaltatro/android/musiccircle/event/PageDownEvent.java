package com.zaltatro.android.musiccircle.event;

/** The follow page came into view (shown) or went out of it as the user paged. */
public class PageDownEvent {
    private final boolean shown;

    public PageDownEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
