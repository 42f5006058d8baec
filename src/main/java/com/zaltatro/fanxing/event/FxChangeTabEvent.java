package com.zaltatro.fanxing.event;

/**
 * Asks the live home page to switch to the tab at index (0 is the follow tab); the follow
 * badge's red number and live tips travel with it when known.
 */
public class FxChangeTabEvent {

    private final int index;
    private int redNum;
    private boolean showingLiveTips;
    private boolean immediately = true;

    public FxChangeTabEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getRedNum() {
        return redNum;
    }

    public boolean isShowingLiveTips() {
        return showingLiveTips;
    }

    /** True when the page should switch now rather than only remember the tab. */
    public boolean isImmediately() {
        return immediately;
    }
}
