package com.zaltatro.android.app.fanxing.live.event;

/**
 * Tells the live page of the given host (opened from outside the live tab or not) that its
 * classify panel was opened or closed.
 */
public class ClassifyBtnChangeEvent extends KanLiveFragmentEvent {

    public ClassifyBtnChangeEvent(boolean isFromOut) {
        super(isFromOut);
    }
}
