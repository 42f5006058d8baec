package com.zaltatro.android.app.player.event;

/** The player page became visible (true) or went out of sight. */
public class PlayerVisibilityEvent {
    /** What the last event made said, for refresh. */
    private static volatile boolean lastVisible;

    private final boolean visible;

    public PlayerVisibilityEvent(boolean visible) {
        this.visible = visible;
        lastVisible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Tells the listeners again what the page's visibility last was, so they apply it anew. */
    public static void refresh() {
        de.greenrobot.event.EventBus.getDefault().post(new PlayerVisibilityEvent(lastVisible));
    }
}
