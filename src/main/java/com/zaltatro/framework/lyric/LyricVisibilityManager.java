package com.zaltatro.framework.lyric;

/** Whether the player page's lyrics are on screen, so that lyric work elsewhere can wait while they are not. */
public final class LyricVisibilityManager {
    private static final LyricVisibilityManager INSTANCE = new LyricVisibilityManager();

    private volatile boolean visible;

    public static LyricVisibilityManager getInstance() {
        return INSTANCE;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
