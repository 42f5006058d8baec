package com.zaltatro.android.app.fanxing.live.event;

/**
 * Posted when the live tab swaps its begin-live button and the floating download bar; isFromOut
 * tells which entry of the live tab posted it, so only the matching page refreshes its bar.
 */
public class ShowFloatOrBeginLiveEvent {

    public final boolean isFromOut;

    public ShowFloatOrBeginLiveEvent(boolean isFromOut) {
        this.isFromOut = isFromOut;
    }
}
