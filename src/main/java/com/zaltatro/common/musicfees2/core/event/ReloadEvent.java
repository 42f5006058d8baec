package com.zaltatro.common.musicfees2.core.event;

/** Asks the open buy page to load its address again; type 1 reloads it with the wallet's parameter. */
public class ReloadEvent {

    private final int type;

    public ReloadEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
