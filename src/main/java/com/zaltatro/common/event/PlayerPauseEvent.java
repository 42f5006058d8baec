package com.zaltatro.common.event;

/** Posted when playback was paused, with the reason's code (2: paused by a headset key while idle). */
public class PlayerPauseEvent {

    public final int reason;

    public PlayerPauseEvent(int reason) {
        this.reason = reason;
    }
}
