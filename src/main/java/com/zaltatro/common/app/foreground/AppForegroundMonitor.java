package com.zaltatro.common.app.foreground;

import com.zaltatro.android.app.AppContextHolder;

/**
 * Tells its listeners when the app comes to the front or goes behind; it takes the news from
 * AppContextHolder, which the activity tracker feeds.
 */
public class AppForegroundMonitor {

    private static volatile AppForegroundMonitor instance;

    public static AppForegroundMonitor getInstance() {
        if (instance == null) {
            synchronized (AppForegroundMonitor.class) {
                if (instance == null) {
                    instance = new AppForegroundMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(final AppStateListener.Callback callback) {
        if (callback == null) {
            return;
        }
        AppContextHolder.getInstance().addListener(new AppContextHolder.AppStateListener() {
            @Override
            public void onAppForeground() {
                callback.onBringToFront(false);
            }

            @Override
            public void onAppBackground() {
                callback.onThrowToBehind(false);
            }
        });
    }
}
