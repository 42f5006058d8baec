package com.zaltatro.android.app.fanxing.live.event;

/**
 * Shows or hides the classify button of the live page of the given host (opened from outside
 * the live tab or not).
 */
public class ClassifyBtnShowEvent extends KanLiveFragmentEvent {

    private final boolean show;

    public ClassifyBtnShowEvent(boolean show, boolean isFromOut) {
        super(isFromOut);
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
