package com.zaltatro.fanxing.appdownload;

/**
 * Asks the live page to show or hide its begin-live button.
 */
public class ShowBeginLiveEvent {

    private final boolean show;

    public ShowBeginLiveEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
