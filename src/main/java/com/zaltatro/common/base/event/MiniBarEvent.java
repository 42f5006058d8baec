package com.zaltatro.common.base.event;

/**
 * Asks the host to show or hide the AI radio mini bar: posted by a page that wants it while the
 * host has none yet.
 */
public class MiniBarEvent {
    private final boolean showMiniBar;

    public MiniBarEvent(boolean showMiniBar) {
        this.showMiniBar = showMiniBar;
    }

    /** Whether the page that posted it wants the mini bar shown. */
    public boolean isShowMiniBar() {
        return showMiniBar;
    }
}
