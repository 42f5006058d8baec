package com.zaltatro.datacollect.base.core;

/**
 * The player state that the data collect SDK last heard of, for the records that need it.
 */
public class PlayerStateCallback {
    private static final PlayerStateCallback INSTANCE = new PlayerStateCallback();
    private volatile String state = "";

    public static PlayerStateCallback getInstance() {
        return INSTANCE;
    }

    public void update(String state) {
        this.state = state == null ? "" : state;
    }

    public String getState() {
        return state;
    }
}
