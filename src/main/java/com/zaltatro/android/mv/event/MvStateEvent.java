package com.zaltatro.android.mv.event;

/**
 * Posted when an MV's state changes for the song with mixId. Action 1 asks the MV page to come
 * back to playing, leaving full screen first when exitFullScreen is set.
 */
public class MvStateEvent {

    public final int action;
    public final long mixId;
    public final boolean exitFullScreen;

    public MvStateEvent(int action, long mixId, boolean exitFullScreen) {
        this.action = action;
        this.mixId = mixId;
        this.exitFullScreen = exitFullScreen;
    }
}
