package com.zaltatro.android.app.player;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

/**
 * Warms the player page once the main screen is up: its classes load off the main thread, so
 * that the first open of the player does not wait for them.
 */
public class PlayerPreloader {
    private static final String[] PLAYER_CLASSES = {
            "com.zaltatro.android.app.player.PlayerFragment",
            "com.zaltatro.android.app.player.PlayerPresenter",
    };
    private static volatile boolean preloaded;

    public static void preload() {
        if (preloaded) {
            return;
        }
        preloaded = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ClassLoader loader = PlayerPreloader.class.getClassLoader();
                for (String name : PLAYER_CLASSES) {
                    try {
                        Class.forName(name, true, loader);
                    } catch (Throwable e) {
                        DebugLog.d("PlayerPreloader", "not preloaded: " + name);
                    }
                }
            }
        });
    }
}
