package com.zaltatro.framework.service.ipc.core.playback.control;

import com.zaltatro.common.player.base.PlaybackAskListener;

/**
 * One player in PlayStateHelper's play control: the player with the output (the one that last
 * acquired it) asks every other registered member to stop when it starts.
 */
public abstract class PlayControlMember {
    private final PlaybackAskListener listener;

    protected PlayControlMember(PlaybackAskListener listener) {
        this.listener = listener;
    }

    /** The id that the member's player manager uses as its controller id. */
    public abstract int getId();

    /** Another player took the output. */
    public void onStopRequested() {
        listener.askStop();
    }
}
