package com.zaltatro.android.app.minelist;

/** Whether the "mine" tab's playlist page is the one the user currently sees. */
public class MineListStateManager {

    private static final MineListStateManager INSTANCE = new MineListStateManager();

    private volatile boolean pageVisible;

    public static MineListStateManager a() {
        return INSTANCE;
    }

    /** Set when the playlist page is resumed (true) or paused (false). */
    public void a(boolean visible) {
        this.pageVisible = visible;
    }
}
