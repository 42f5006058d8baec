package com.zaltatro.common.event;

/**
 * Posted on the event bus when the page in front changes whether the karaoke mini bar shows.
 */
public class DelegateChangeEvent {

    private final boolean show;

    public DelegateChangeEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
