package com.zaltatro.android.app.player.event;

/**
 * The player page's casting state, by code (2: the lyric changed while the cast icon shows), with
 * whether a DLNA, remote or external player is playing now.
 */
public class DlnaStateEvent {
    private final int type;
    private boolean dlnaActive;

    public DlnaStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isDlnaActive() {
        return dlnaActive;
    }

    public void setDlnaActive(boolean dlnaActive) {
        this.dlnaActive = dlnaActive;
    }
}
