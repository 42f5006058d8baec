package com.zaltatro.android.app.fanxing.live.event;

/**
 * An event meant for one host of the live pages: the one opened from outside the live tab
 * (isFromOut true) or the one inside it. Receivers compare isFromOut with their own.
 */
public class KanLiveFragmentEvent {

    public final boolean isFromOut;

    public KanLiveFragmentEvent(boolean isFromOut) {
        this.isFromOut = isFromOut;
    }
}
