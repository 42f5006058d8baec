package com.zaltatro.android.app.player;

/**
 * The state of the player page that other screens ask about: whether the page shows a KTV room,
 * in which case the volume keys belong to the room.
 */
public class PlayerPageManager {
    private static final PlayerPageManager instance = new PlayerPageManager();

    private volatile boolean ktvRoom;

    public static PlayerPageManager getInstance() {
        return instance;
    }

    public boolean isKtvRoom() {
        return ktvRoom;
    }

    public void setKtvRoom(boolean ktvRoom) {
        this.ktvRoom = ktvRoom;
    }
}
