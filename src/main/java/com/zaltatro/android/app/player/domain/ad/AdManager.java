package com.zaltatro.android.app.player.domain.ad;

import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;

/**
 * Whether the player page's top pop (the live or ad bubble) may show. A closed bubble or an open
 * floating panel switches it off; the next visit to the player page switches it on again.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private volatile boolean enabled = true;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The player page came to the front (resumed true) at the given time: bubbles may show again. */
    public void onPlayerResume(boolean resumed, long time) {
        if (resumed) {
            enabled = true;
        }
    }

    /** Whether the bubble of the query result may show now: switched on, and something to show. */
    public boolean canShow(FanxingQueryV3Result result) {
        return enabled && result != null && result.isValid();
    }
}
