package com.zaltatro.fanxing.allinone.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows the app's activities for the live module: how many are started, so that the live lists
 * know whether the app is in front. A live page registers it while it lives.
 */
public class LifeCycleManager {
    private static final LifeCycleManager INSTANCE = new LifeCycleManager();

    private Application application;
    private boolean registered;
    private int startedCount;
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities.add(activity)) {
                startedCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities.remove(activity)) {
                startedCount = Math.max(0, startedCount - 1);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static LifeCycleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (application == null) {
            application = app;
        }
    }

    public void register(Application app) {
        init(app);
        if (!registered && application != null) {
            application.registerActivityLifecycleCallbacks(callbacks);
            registered = true;
        }
    }

    public void unregister() {
        if (registered && application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        registered = false;
    }

    /** An activity of the app is started (the app is in front). */
    public boolean isForeground() {
        return startedCount > 0;
    }
}
