package com.zaltatro.android.app.fanxing;

/**
 * Posted on the EventBus when a page starts (true) or stops (false) playing a video in its own
 * floating player, so live and video players elsewhere stop while it plays.
 */
public class FanxingPlayEvent {

    public final boolean playing;

    public FanxingPlayEvent(boolean playing) {
        this.playing = playing;
    }
}
