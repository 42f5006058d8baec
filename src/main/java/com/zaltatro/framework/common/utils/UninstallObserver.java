package com.zaltatro.framework.common.utils;

import android.app.Application;

/**
 * Stand-in for the native watcher that outlives the app to see it removed: Android tells an app
 * nothing of its own removal, and the watcher's native part is not in the project. start() keeps
 * only which application asked, once.
 */
public class UninstallObserver {

    private static Application started;

    public static synchronized void start(Application application) {
        if (started == null) {
            started = application;
        }
    }
}
