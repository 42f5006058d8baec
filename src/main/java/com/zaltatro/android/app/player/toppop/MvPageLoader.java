package com.zaltatro.android.app.player.toppop;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** How long the live bubble of the player page counts down before it folds away. */
public class MvPageLoader {
    private static final ConfigKey BUBBLE_COUNTDOWN_SECONDS = new ConfigKey("fanxing.playerBubbleCountdownSeconds");
    private static final int DEFAULT_COUNTDOWN_SECONDS = 10;

    /** The countdown in seconds, from the online config; 10 unless it sets a positive value. */
    public static int getCountdownSeconds() {
        int seconds = ConfigManager.getInstance().getInt(BUBBLE_COUNTDOWN_SECONDS, DEFAULT_COUNTDOWN_SECONDS);
        return seconds > 0 ? seconds : DEFAULT_COUNTDOWN_SECONDS;
    }
}
