package com.zaltatro.common.useraccount.app;

/** Asks the main screen to open the kuqun (group chat) pages: their home, or one room by its id. */
public class KuqunJumpEvent {
    private final boolean home;
    private final long roomId;

    public KuqunJumpEvent(boolean home, long roomId) {
        this.home = home;
        this.roomId = roomId;
    }

    public boolean isHome() {
        return home;
    }

    public long getRoomId() {
        return roomId;
    }
}
