package com.zaltatro.android.app.player.recommend;

/**
 * Keeps the player page's related-recommend state for one app session: when the recommend panel
 * was last shown, and whether recommend data is held for the panel.
 */
public class RecommendManager {
    private static volatile RecommendManager instance;

    private long lastShowTime;
    private boolean recommendHeld;

    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }
        return instance;
    }

    public synchronized long getLastShowTime() {
        return lastShowTime;
    }

    /** Drops the recommend data held for the panel. */
    public synchronized void clearRecommend() {
        recommendHeld = false;
    }

    /** Ends the session: the held data and the last show time are forgotten. */
    public synchronized void clearSession() {
        recommendHeld = false;
        lastShowTime = 0;
    }
}
