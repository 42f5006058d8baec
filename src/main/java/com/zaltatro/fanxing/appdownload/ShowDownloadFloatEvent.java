package com.zaltatro.fanxing.appdownload;

/**
 * Asks the live home page to show or hide the floating download bar.
 */
public class ShowDownloadFloatEvent {

    private final boolean show;

    public ShowDownloadFloatEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
