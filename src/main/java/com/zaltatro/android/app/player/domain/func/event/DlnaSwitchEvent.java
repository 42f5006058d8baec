package com.zaltatro.android.app.player.domain.func.event;

/** Posted when playback switches between the local player ({@link #TO_LOCAL}) and a DLNA device ({@link #TO_DLNA}). */
public class DlnaSwitchEvent {
    public static final int TO_LOCAL = 1;
    public static final int TO_DLNA = 2;

    private final int type;

    public DlnaSwitchEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
